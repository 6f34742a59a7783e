package com.mm.android.avnetsdk.param;

/** value holds the operation's parameters, AV_IN_ModifyPW for MODIFY_PASSWORD. */
public class AV_IN_OperateAccount {
	public E_AccountType accountTpe;
	public Object value;
}
