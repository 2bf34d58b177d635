/*
 * Has no fields or methods, so an instance carries no data beyond its type.
 */
package com.quadavia.im.bean.event;

public class MessageLogin {
}
