// Stand-in for the WeChat SDK (not served by any registry here): the command types the app reads.
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

	public static final int COMMAND_PAY_BY_WX = 5;
}
