// UC game SDK stand-in, not the SDK: thrown when the SDK is given no activity.
package cn.gundam.sdk.shell.exception;

public class AliLackActivityException extends Exception {
}
