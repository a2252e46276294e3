/*
 * Declares an empty class with no fields or methods.
 */
package obtanix.BTCBOX.utils;

public class MyUmengMessageHandler {
}
