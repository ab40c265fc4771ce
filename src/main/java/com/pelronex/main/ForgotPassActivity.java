/*
 * Reuses the registration account-and-code page for reset codes, then continues to
 * RegisterPasswordActivity.
 */
package com.pelronex.main;

import com.example.pelronex.R;

/**
 * 找回密码: 账号和短信验证码, 然后设置新密码
 */
public class ForgotPassActivity extends RegisterUsernameActivity
{
	public ForgotPassActivity()
	{
		layout = R.layout.activity_register;
		codeType = "Reset";
		nextStep = RegisterPasswordActivity.class;
	}
}
