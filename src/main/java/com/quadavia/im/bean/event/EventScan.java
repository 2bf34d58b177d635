/*
 * Has no fields or methods, so an instance carries nothing beyond its type.
 */
package com.quadavia.im.bean.event;

public class EventScan {
}
