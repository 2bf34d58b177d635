package com.quadavia.im.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.quadavia.im.R;

/**
 * A round avatar with two marks over it: the member's role in a group (a label along the bottom
 * edge) and a badge at the bottom right (real-name checked or staff). Both marks start hidden;
 * setGroupRole sets them. The avatar itself is loaded into {@link #getHeadImage()}.
 */
public class HeadView extends FrameLayout {

    /** Group roles as MucRoomMember keeps them: 1 the owner, 2 an admin, 3 an ordinary member. */
    private static final int ROLE_OWNER = 1;
    private static final int ROLE_ADMIN = 2;

    /** idCardStatus values: 1 real-name checked, 2 staff; anything else shows no badge. */
    private static final int ID_CARD_AUDITED = 1;
    private static final int ID_CARD_STAFF = 2;

    private RoundedImageView headImage;
    private TextView roleView;
    private ImageView badgeView;

    public HeadView(Context context) {
        super(context);
        init(context);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        headImage = new RoundedImageView(context);
        headImage.setOval(true);
        headImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        headImage.setImageResource(R.drawable.ic_avatar_default);
        addView(headImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        roleView = new TextView(context);
        roleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        roleView.setTextColor(Color.WHITE);
        roleView.setGravity(Gravity.CENTER);
        roleView.setBackgroundColor(0x99000000);
        roleView.setMaxLines(1);
        roleView.setVisibility(View.GONE);
        addView(roleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        int badgeSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
                getResources().getDisplayMetrics());
        badgeView = new ImageView(context);
        badgeView.setVisibility(View.GONE);
        addView(badgeView, new LayoutParams(badgeSize, badgeSize, Gravity.BOTTOM | Gravity.RIGHT));
    }

    /**
     * The image the avatar is shown in.
     */
    public ImageView getHeadImage() {
        return headImage;
    }

    /**
     * Shows the role label for a group owner or admin (none for null or any other role) and the
     * badge for idCardStatus 1 (real-name checked) or 2 (staff).
     */
    public void setGroupRole(Integer groupRole, int idCardStatus) {
        if (groupRole != null && groupRole == ROLE_OWNER) {
            roleView.setText(R.string.group_role_owner);
            roleView.setVisibility(View.VISIBLE);
        } else if (groupRole != null && groupRole == ROLE_ADMIN) {
            roleView.setText(R.string.group_role_admin);
            roleView.setVisibility(View.VISIBLE);
        } else {
            roleView.setVisibility(View.GONE);
        }
        if (idCardStatus == ID_CARD_STAFF) {
            badgeView.setImageResource(R.drawable.ic_tag_staff);
            badgeView.setVisibility(View.VISIBLE);
        } else if (idCardStatus == ID_CARD_AUDITED) {
            badgeView.setImageResource(R.drawable.ic_meet_auth);
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }
}
