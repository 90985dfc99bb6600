/*
 * Stand-in for the QQ SDK's IRequestListener: the app only declares a field of this type and
 * never calls it, so it has no members.
 */
package com.tencent.tauth;

public interface IRequestListener {
}
