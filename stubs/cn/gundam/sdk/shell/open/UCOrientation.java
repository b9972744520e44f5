// UC game SDK stand-in, not the SDK: the screen orientation of the SDK's views.
package cn.gundam.sdk.shell.open;

public enum UCOrientation {
	LANDSCAPE, PORTRAIT
}
