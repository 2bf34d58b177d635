package com.quadavia.im.bean.me;

import java.io.Serializable;

/**
 * The user's privacy settings as the login answer carries them; the app keeps them as they come.
 */
public class PrivacySetting implements Serializable {
}
