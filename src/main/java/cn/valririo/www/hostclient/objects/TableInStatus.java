/*
 * Names three table states; the constants carry no codes or lookup.
 */
package cn.valririo.www.hostclient.objects;

public enum TableInStatus {
    BookedUp, Ordered, ToBeCleared
}
