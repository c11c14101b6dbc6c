// Stand-in for the Getui push SDK: a singleton that only remembers the bound alias; no network.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	private String mAlias;

	private PushManager() {
	}

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
	}

	/** Remembers the alias; always succeeds. */
	public boolean bindAlias(Context context, String alias) {
		mAlias = alias;
		return true;
	}

	/** Forgets the alias if it is the bound one; always succeeds. */
	public boolean unBindAlias(Context context, String alias, boolean isSelf) {
		if (alias != null && alias.equals(mAlias)) {
			mAlias = null;
		}
		return true;
	}
}
