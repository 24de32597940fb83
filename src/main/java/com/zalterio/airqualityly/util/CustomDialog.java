/*
 * Builds the app's dialogs. createProgressDialog and Builder.create put a layout into a styled
 * CustomDialog, and createOKCancelDialog uses Builder to wrap a message with OK and cancel
 * buttons. Both showSelectDialog variants list display names through names(). On a pick they pass
 * the full raw item string to select(), which broadcasts it under Constant.HISTORY_SELECT_ACTION,
 * so the result reaches broadcast receivers rather than the caller.
 */
package com.zalterio.airqualityly.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalterio.envds_jining_byly.R;

/**
 * 自定义对话框: 加载进度, 确定/取消提示, 站点选择, 以及带图标与内容视图的 Builder
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	/** 加载进度对话框 (由调用者显示) */
	public static Dialog createProgressDialog(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.load_data, null);
		((TextView) view.findViewById(R.id.message)).setText(msg);
		Dialog dialog = new CustomDialog(context, R.style.dialog_progress);
		dialog.setContentView(view);
		return dialog;
	}

	/** 确定/取消提示框, 按钮点击交给 ok / cancel */
	public static void createOKCancelDialog(Context context, String message, String title,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		TextView text = new TextView(context);
		text.setText(message);
		// Opaque dark grey, written as an ARGB literal.
		text.setTextColor(0xFF333333);
		Builder builder = new Builder(context).setTitle(title).setContentView(text)
				.setNegativeButton(R.string.dialog_public_cancel, cancel);
		// The positive listener is set on the field directly because Builder has no setter for it.
		// Without it, the OK button would be hidden.
		builder.positiveListener = ok;
		builder.create().show();
	}

	/** 站点选择: items 为 "名称@编码[@名称2]", 选中项原样以 Constant.HISTORY_SELECT_ACTION 的 "citysite" 广播 */
	public static void showSelectDialog(final Context context, String title, final String[] items) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(names(items), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which indexes names(items), which is built in the same order, so
						// items[which] is the matching raw string.
						select(context, items[which]);
					}
				}).show();
	}

	/** 先选城市 ("名称@编码"), 再选该城市的站点 (sites[城市]), 广播 "城市@编码:站点@编码" */
	public static void showSelectDialog(final Context context, final String title, final String[] cities,
			final String[][] sites) {
		new AlertDialog.Builder(context).setTitle(title)
				.setItems(names(cities), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int city) {
						// The second list is built only after a city is picked, and the picked
						// index chooses that city's row in sites.
						new AlertDialog.Builder(context).setTitle(title)
								.setItems(names(sites[city]), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int site) {
										// Joins the raw city and site strings, so "A@1" and "S@9"
										// give "A@1:S@9".
										select(context, cities[city] + ":" + sites[city][site]);
									}
								}).show();
					}
				}).show();
	}

	/**
	 * Delegates to the one-list showSelectDialog, so the pick is broadcast in the same way.
	 */
	public static void showSelectDialogWater(Context context, String title, String[] items) {
		showSelectDialog(context, title, items);
	}

	/** "名称@编码" 显示名称; "名称@编码@名称2" 显示两个名称 */
	private static String[] names(String[] items) {
		String[] names = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			// For example, "City@001" shows "City" and "Site@002@North" shows "Site North". A
			// string without "@" splits into one part and is shown whole.
			String[] part = items[i].split("@");
			names[i] = part.length > 2 ? part[0] + " " + part[2] : part[0];
		}
		return names;
	}

	private static void select(Context context, String citysite) {
		context.sendBroadcast(new Intent(Constant.HISTORY_SELECT_ACTION).putExtra("citysite", citysite));
	}

	public static class Builder {
		private Context context;
		private String title;
		private View contentView;
		/**
		 * 0 means no icon was set, and create then keeps the layout's own image.
		 */
		private int icon;
		/**
		 * 0 means the layout's own text stays on the cancel button.
		 */
		private int negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener positiveListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setContentView(View contentView) {
			this.contentView = contentView;
			return this;
		}

		public Builder setIcon(int icon) {
			this.icon = icon;
			return this;
		}

		public Builder setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
			this.negativeText = textRes;
			this.negativeListener = listener;
			return this;
		}

		/** custom_dialog_one: 图标, 标题, 内容 (dialogcon), 确定/取消按钮; 没有监听的按钮不显示 */
		public Dialog create() {
			CustomDialog dialog = new CustomDialog(context, R.style.dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_one, null);
			if (icon != 0) {
				((ImageView) layout.findViewById(R.id.customdialogicon)).setImageResource(icon);
			}
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((LinearLayout) layout.findViewById(R.id.dialogcon)).addView(contentView);
			// Both buttons go through button(), which hides any button whose listener is null. A
			// null cancel listener passed to createOKCancelDialog therefore removes the cancel
			// button.
			button(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			Button negative = (Button) layout.findViewById(R.id.negativeButton);
			if (negativeText != 0) {
				negative.setText(negativeText);
			}
			button(dialog, negative, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		private static void button(final Dialog dialog, Button button,
				final DialogInterface.OnClickListener listener, final int which) {
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets the dialog and the BUTTON_POSITIVE or BUTTON_NEGATIVE
					// constant. Nothing here dismisses the dialog, so it stays open unless the
					// listener closes it.
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
