/*
 * Base for the picker fragments, each of which can show either as a dialog or as an embedded view,
 * chosen by an int mode kept in the fragment arguments. newInstance creates the subclass
 * reflectively, attaches the listener and writes the mode into the arguments. onCreate reads the
 * mode back into type, and the framework's onCreateDialog and onCreateView hand off to buildDialog
 * or buildView only for the matching mode. Subclasses call bindButtons on their done and cancel
 * views, so both buttons report to the listener before dismissing.
 */
package com.quadavia.im.view.pickView;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseDialogFragment extends DialogFragment {
    public static final int TYPE_DIALOG = 0;
    public static final int TYPE_VIEW = 1;

    protected int type = TYPE_DIALOG;
    /**
     * Held only in this field, not in the arguments bundle, so it is not restored if the framework
     * recreates the fragment. bindButtons skips the callback while it is null.
     */
    protected DialogListener listener;

    @SuppressWarnings("unchecked")
    public static <T extends BaseDialogFragment> T newInstance(Class<T> clazz, int type, DialogListener listener) {
        T fragment;
        try {
            // The subclass needs a public no-argument constructor; if reflective creation fails,
            // null is returned instead of a fragment.
            fragment = clazz.newInstance();
        } catch (java.lang.InstantiationException | IllegalAccessException ignored) {
            return null;
        }

        fragment.listener = listener;

        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the mode from the arguments, so unlike listener it survives recreation.
        this.type = getArguments().getInt("type");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // In view mode the stock DialogFragment dialog is used and buildDialog is never called.
        if (type != TYPE_DIALOG) {
            return super.onCreateDialog(savedInstanceState);
        }
        return buildDialog(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (type != TYPE_VIEW) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return buildView(inflater, container, savedInstanceState);
    }

    protected abstract Dialog buildDialog(Bundle savedInstanceState);

    protected abstract View buildView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState);

    protected void bindButtons(View doneView, View cancelView) {
        // Each handler calls the listener before dismiss(), so onConfirm can still read the
        // picker's selection from the fragment.
        cancelView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onCancel(this);
            }
            dismiss();
        });
        doneView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onConfirm(this);
            }
            dismiss();
        });
    }
}
