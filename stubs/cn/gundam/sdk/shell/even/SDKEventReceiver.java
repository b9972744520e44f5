// UC game SDK stand-in, not the SDK: a receiver of the SDK's events, by its @Subscribe methods.
package cn.gundam.sdk.shell.even;

public abstract class SDKEventReceiver {
}
