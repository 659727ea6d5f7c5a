/*
 * Keeps a static stack of SDK dialogs: removeDialog dismisses and drops the latest one, doing
 * nothing when empty, and removeAll dismisses and clears every one.
 */
package com.syverel.manysdk.ui;

import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 管理sdk中的各个Dialog.<br>
 */
public class DialogManager {
	public static List<Dialog> list = new ArrayList<Dialog>();

	public static void addDialog(Dialog d) {
		list.add(d);
	}

	public static void removeDialog() {
		if (list.size() != 0) {
			list.get(list.size() - 1).dismiss();
			list.remove(list.size() - 1);
		}
	}

	public static void removeAll() {
		for (Dialog d : list) {
			d.dismiss();
		}
		list.clear();
	}
}
