/*
 * Edits one visit-plan entry: a visit type from a fixed list of three labels, a cost picked on a
 * seek bar, and a selected custom address from a server-backed list. onCreate shows the shared
 * loading dialog `d` and starts GetDoctorCustomAddressTask, which fills `list`. Its callbacks
 * build one row per entry in address_list_ll and then apply the "initdata" extra. Rows are matched
 * to `list` by position, so both must stay in the same order, with each row's tag equal to its
 * index. Each save or delete runs a task whose callbacks dismiss `d`, and a successful plan save
 * returns the saved list and finishes.
 */
package com.gu.doctorclient.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gu.appapplication.controller.DialogController;
import com.gu.appapplication.jsonbean.DoctorCustomAddressJsonBean;
import com.gu.appapplication.jsonbean.DoctorVisitPlanItemJsonBean;
import com.gu.doctorclient.R;
import com.gu.doctorclient.settings.task.DeleteDoctorCustomAddressTask;
import com.gu.doctorclient.settings.task.GetDoctorCustomAddressTask;
import com.gu.doctorclient.settings.task.SaveDoctorCustomAddressTask;
import com.gu.doctorclient.settings.task.SaveDoctorVisitPlanTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks and long clicks on its own views, its address rows and the dialog buttons it
 * creates, and receives the success and failure callbacks of all four server tasks.
 */
public class DoctorVisitingPlanSettingActivity extends Activity implements
		View.OnClickListener, View.OnLongClickListener,
		GetDoctorCustomAddressTask.GetDoctorCustomAddressDelegator,
		DeleteDoctorCustomAddressTask.DeleteDoctorCustomAddressDelegator,
		SaveDoctorCustomAddressTask.SaveDoctorCustomAddressDelegator,
		SaveDoctorVisitPlanTask.SaveDoctorVisitPlanDelegator {

	private ImageView arrow_back;
	private TextView type_value, cost_value;
	private LinearLayout setting_type_ll, setting_cost_ll;
	AlertDialog.Builder typeBuilder;
	private Dialog costDia;
	private TextView save_tv, add_address_tv;
	/**
	 * Set after any successful address save or delete; leaving the screen then returns RESULT_OK
	 * with "delete"=true so the caller learns the address set changed.
	 */
	private boolean deleteAddressFlag;

	private LinearLayout address_list_ll;
	private LinearLayout no_address_add_ll;
	/**
	 * Filled in place by GetDoctorCustomAddressTask; entry i always describes child i of
	 * address_list_ll.
	 */
	private List<DoctorCustomAddressJsonBean> list;
	private List<DoctorVisitPlanItemJsonBean> resultList;
	/**
	 * d is the shared loading dialog, editDia the reused add/edit address dialog, and menu the
	 * long-press dialog offering edit and delete; each is created lazily.
	 */
	private Dialog d, editDia, menu;
	private SeekBar heightSk;
	private TextView heightSk_tv;
	private InputMethodManager m;
	View view;
	LevelListDrawable ld;
	/**
	 * Passed unchanged to SaveDoctorVisitPlanTask; it is null when the starting intent has no
	 * "times" extra.
	 */
	private String times;
	
	/**
	 * initByBean maps each single-letter code to the label beside it; saving sends the displayed
	 * label from type_value, not the code.
	 */
	private static final String TYPE_1_C = "G";
	private static final String TYPE_1 = "普通门诊";
	private static final String TYPE_2_C = "E";
	private static final String TYPE_2 = "专家门诊";
	private static final String TYPE_3_C = "I";
	private static final String TYPE_3 = "特需门诊";

	/**
	 * The order of this array decides which label the type dialog's `which` index selects.
	 */
	final String[] visitTypes = { TYPE_1, TYPE_2, TYPE_3 };

	/**
	 * Row last long-pressed; edit, delete and their success callbacks all act on
	 * list.get(longclickindex), so it must not change while a task runs.
	 */
	private int longclickindex;
	// -1代表未被点击
	private int itemClickIndex = -1;

	// 标记是点击增加地址 还是编辑地址
	// 增加1 编辑2
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctor_visit_plan_setting_layout);
		times = getIntent().getStringExtra("times");
		resultList = new ArrayList<DoctorVisitPlanItemJsonBean>();
		m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		save_tv = (TextView) findViewById(R.id.save_tv);
		save_tv.setOnClickListener(this);
		type_value = (TextView) findViewById(R.id.type_value);
		cost_value = (TextView) findViewById(R.id.cost_value);
		setting_cost_ll = (LinearLayout) findViewById(R.id.setting_cost_ll);
		setting_cost_ll.setOnClickListener(this);
		setting_type_ll = (LinearLayout) findViewById(R.id.setting_type_ll);
		setting_type_ll.setOnClickListener(this);
		arrow_back = (ImageView) findViewById(R.id.arrow_back);
		arrow_back.setOnClickListener(this);
		add_address_tv = (TextView) findViewById(R.id.add_address_tv);
		add_address_tv.setOnClickListener(this);
		address_list_ll = (LinearLayout) findViewById(R.id.address_list_ll);
		no_address_add_ll = (LinearLayout) findViewById(R.id.no_address_add_ll);
		no_address_add_ll.setOnClickListener(this);

		list = new ArrayList<DoctorCustomAddressJsonBean>();
		if (d == null) {
			d = DialogController.createLoadingDialogHorizontal(
					DoctorVisitingPlanSettingActivity.this, "请稍候...",
					null);
		}
		// The list is passed by reference and filled by the task before its success callback runs.
		d.show();
		new GetDoctorCustomAddressTask(getApplicationContext(), list, this)
				.execute();

	}

	/**
	 * Must run after the rows are built, because the address selection walks the children of
	 * address_list_ll; an unknown type code leaves the type text unchanged.
	 */
	private void initByBean() {
		DoctorVisitPlanItemJsonBean bean = (DoctorVisitPlanItemJsonBean) getIntent()
				.getSerializableExtra("initdata");
		if (bean != null) {
			if (bean.getDoctorWorkExpenses() != null
					&& bean.getDoctorWorkExpenses().length() != 0) {
				// The currency sign is added for display only and is stripped again by getCostStr.
				cost_value.setText("￥" + bean.getDoctorWorkExpenses());
			}

			if (bean.getDoctorWorkType() != null
					&& bean.getDoctorWorkType().length() != 0) {
				if (bean.getDoctorWorkType().equals(TYPE_1_C)) {
					type_value.setText(TYPE_1);
				} else if (bean.getDoctorWorkType().equals(TYPE_2_C)) {
					type_value.setText(TYPE_2);
				} else if (bean.getDoctorWorkType().equals(TYPE_3_C)) {
					type_value.setText(TYPE_3);
				}
			}

			if (bean.getDoctorWorkAddress() != null
					&& bean.getDoctorWorkAddress().length() != 0) {
				setSelectByContent(bean.getDoctorWorkAddress());
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Without the flag no result is set, so the caller receives the default cancelled result.
		if (deleteAddressFlag) {
			Intent data = new Intent();
			data.putExtra("delete", true);
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (list != null) {
			list.clear();
		}
	}

	/**
	 * Dispatches on view id, covering this screen's views, the address rows (doc_custom_list_item)
	 * and the buttons inside dialogs that DialogController builds with this activity as listener.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.save_tv) {
			// Saving needs a non-empty type text; the cost and the address may be empty.
			if (getTypeStr() != null && getTypeStr().length() != 0) {
				final String type = getTypeStr();
				final String cost = getCostStr();
				if (d == null) {
					d = DialogController.createLoadingDialogHorizontal(
							DoctorVisitingPlanSettingActivity.this, "请稍候...",
							null);
				}
				d.show();
				// Null when no row's icon is at level 1, in which case the address id and the
				// address are sent as null.
				String[] result = getChooseAddress();
				new SaveDoctorVisitPlanTask(getApplicationContext(), times, type,
						cost, result == null || result[0] == null ? null
								: result[0],
						result == null || result[1] == null ? null : result[1],
						resultList, this).execute();
			} else {
				Toast.makeText(getApplicationContext(), "您还没有选择\"出诊类型\"",
						Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.setting_cost_ll) {
			if (costDia == null) {
				initCostDialog();
			}
			costDia.show();
		} else if (v.getId() == R.id.setting_type_ll) {
			if (typeBuilder == null) {
				initVisitTypeDialog();
			}
			typeBuilder.show();
		} else if (v.getId() == R.id.arrow_back) {
			if (deleteAddressFlag) {
				Intent data = new Intent();
				data.putExtra("delete", true);
				setResult(RESULT_OK, data);
			}
			finish();
		} else if (v.getId() == R.id.add_address_tv) {
			if (editDia == null) {
				editDia = DialogController
						.createEditCustomAddressDialog(
								DoctorVisitingPlanSettingActivity.this, this,
								null);
			}
			editDia.show();
			// Marks an add, so the confirm button generates a new title and sends no id.
			type = 1;
		} else if (v.getId() == R.id.doc_custom_list_item) {
			// The tag is the row's index, set in initAddressLayout and reset after deletes.
			int j = (Integer) v.getTag();
			itemClickIndex = j;
			// Passing false makes a click on the already selected row clear it.
			setSelect(itemClickIndex, false);
		} else if (v.getId() == R.id.edit_tv) {
			if (menu != null) {
				menu.dismiss();
			}
			if (editDia == null) {
				editDia = DialogController
						.createEditCustomAddressDialog(
								DoctorVisitingPlanSettingActivity.this, this,
								null);
			}
			editDia.show();
			// Marks an edit of the long-pressed row, read by isEditType when the confirm button is
			// pressed.
			type = 2;
		} else if (v.getId() == R.id.confirm_tv) {
			// The confirm button's tag is read as the dialog's EditText.
			final EditText ed = (EditText) v.getTag();
			String ad = ed.getText().toString();
			if (ed.getText().length() == 0) {
				Toast.makeText(getApplicationContext(), "地址不能为空",
						Toast.LENGTH_SHORT).show();
			} else {
				closeKeyboard(arrow_back);
				// An edit keeps the row's current title and sends its id; an add generates a free
				// title and sends a null id, so the success callback appends a row.
				String addressName = isEditType() ? String
						.valueOf(list.get(longclickindex).getTitle())
						: getAddressName();
				Log.i("tag", type == 2 ? "-------------编辑"
						: "-----------新增");
				String id = isEditType() ? String.valueOf(list.get(
						longclickindex).getId().longValue()) : null;
				new SaveDoctorCustomAddressTask(getApplicationContext(), id,
						addressName, ad, this).execute();
				// The edit dialog is reused, so the text is cleared for the next time it opens.
				ed.getText().clear();
				
				if(editDia!=null)
				editDia.dismiss();
				if (d == null) {
					d = DialogController.createLoadingDialogHorizontal(
							DoctorVisitingPlanSettingActivity.this, "请稍候...",
							null);
				}
				d.show();
			}
		} else if (v.getId() == R.id.cancel_tv) {
			if (editDia != null) {
				editDia.dismiss();
			}
			closeKeyboard(arrow_back);
		} else if (v.getId() == R.id.delete_tv) {
			if (menu != null) {
				menu.dismiss();
			}
			if (d == null) {
				d = DialogController.createLoadingDialogHorizontal(
						DoctorVisitingPlanSettingActivity.this, "请稍候...",
						null);
			}
			d.show();
			// The success callback removes the same index from both `list` and the rows.
			new DeleteDoctorCustomAddressTask(getApplicationContext(), String
					.valueOf(list.get(longclickindex).getId().longValue()), this).execute();
		} else if (v.getId() == R.id.no_address_add_ll) {
			if (editDia == null) {
				editDia = DialogController
						.createEditCustomAddressDialog(
								DoctorVisitingPlanSettingActivity.this, this,
								null);
			}
			editDia.show();
			type = 1;
		}
	}

	/**
	 * The loop starts from null, which hasAddressName counts as taken, and appends the next number
	 * until the name is free. Example: with titles for 0 and 1 taken, it tries 0, 1, then 2, and
	 * returns the prefix plus 2.
	 */
	private String getAddressName() {
		String addressName = null;
		for (int i = 0; hasAddressName(addressName); i++) {
			addressName = "地址" + i;
		}
		return addressName;
	}

	/**
	 * Treats null as taken so getAddressName always enters its loop; otherwise it compares the
	 * name with every title in order.
	 */
	private boolean hasAddressName(String name) {
		if (name != null) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getTitle().equals(name)) {
					return true;
				}
			}
		} else {
			return true;
		}
		return false;
	}

	private String getTypeStr() {
		return type_value.getText().toString();
	}

	/**
	 * Removes the currency sign added for display, so "￥80" becomes "80".
	 */
	private String getCostStr() {
		String str = cost_value.getText().toString();
		if (str.indexOf("￥") != -1) {
			str = str.replace("￥", "");
		}
		return str;
	}

	/**
	 * Returns {id, address} for the first row whose choose_iv drawable is at level 1. Only
	 * INVISIBLE skips the scan; a GONE list is still walked.
	 */
	private String[] getChooseAddress() {
		if (address_list_ll != null && address_list_ll.getVisibility() != View.INVISIBLE) {
			int j = address_list_ll.getChildCount();
			String[] result = new String[2];
			for (int i = 0; i < j; i++) {
				View view = address_list_ll.getChildAt(i);
				if (view != null) {
					LevelListDrawable ld = (LevelListDrawable) ((ImageView) view
							.findViewById(R.id.choose_iv)).getDrawable();
					if (ld != null && ld.getLevel() == 1) {
						result[0] = String.valueOf(list.get(i).getId().longValue());
						result[1] = list.get(i).getAddress();
						return result;
					}
				}
			}
		}
		return null;
	}

	private boolean isEditType() {
		return type == 2;
	}

	/**
	 * Returning true consumes the long press, so the row's click handler does not also toggle its
	 * selection.
	 */
	@Override
	public boolean onLongClick(View v) {
		if (v.getId() == R.id.doc_custom_list_item) {
			int j = (Integer) v.getTag();
			longclickindex = j;
			if (menu == null) {
				menu = DialogController.createAddressLongClickDialog(
						DoctorVisitingPlanSettingActivity.this, this, null);
			}
			menu.show();
		}
		return true;
	}

	@Override
	public void onGetDoctorCustomAddressSuc() {
		if (d != null)
			d.dismiss();
		// When there are no addresses, initByBean still shows initial type and cost; no address
		// row is selected.
		if (list!=null && !list.isEmpty()) {
			address_list_ll.setVisibility(View.VISIBLE);
			no_address_add_ll.setVisibility(View.GONE);
			// Rows are built first so that initByBean can select the saved address among them.
			initAddressList();
			initByBean();
		} else {
			address_list_ll.setVisibility(View.GONE);
			no_address_add_ll.setVisibility(View.VISIBLE);
			initByBean();
		}

	}

	@Override
	public void onGetDoctorCustomAddressFai(String errorstr) {
		if (d != null)
			d.dismiss();
		// On failure there are no rows, so only the type and the cost from "initdata" are shown.
		initByBean();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	private void initAddressList() {
		if (list!=null && !list.isEmpty()) {
			LayoutInflater inflater = LayoutInflater
					.from(getApplicationContext());

			for (int i = 0; i < list.size(); i++) {
				// Inflated without attaching, so initAddressLayout can tag the row and add it
				// itself.
				RelativeLayout l = (RelativeLayout) inflater.inflate(
						R.layout.doctor_custom_address_list_item,
						address_list_ll, false);
				if (l != null) {
					initAddressLayout(i, l, list.get(i));
				}
			}
		}
	}

	private void initAddressLayout(int index, RelativeLayout l,
			DoctorCustomAddressJsonBean bean) {
		TextView address_name = (TextView) l.findViewById(R.id.address_name);
		address_name.setText(bean.getTitle());
		TextView address_value = (TextView) l.findViewById(R.id.address_value);
		address_value.setText(bean.getAddress());
		// The tag is read back as the row index by onClick and onLongClick.
		l.setTag(index);
		l.setOnClickListener(this);
		l.setOnLongClickListener(this);
		address_list_ll.addView(l);
	}

	/**
	 * Matches the returned bean by id. A match means an edit: the stored address and the row text
	 * are updated and that row is selected. Otherwise a new row is appended and selected. On an
	 * edit only the address is updated; the title stays.
	 */
	@Override
	public void onSaveDoctorCustomAddressSuc(DoctorCustomAddressJsonBean bean) {
		d.dismiss();
		deleteAddressFlag = true;
		if (list != null && bean != null) {
			for (int i = 0, j = list.size(); i < j; i++) {
				if (list.get(i).getId().equals(bean.getId())) {
					list.get(i).setAddress(bean.getAddress());
					setSelect(i, true);
					Log.i("tag", "update suc!");
					TextView address_value = (TextView) address_list_ll
							.getChildAt(i).findViewById(R.id.address_value);
					address_value.setText(bean.getAddress());
					return;
				}
			}
			// The first added address swaps the empty placeholder for the list.
			if (list.size() == 0) {
				address_list_ll.setVisibility(View.VISIBLE);
				no_address_add_ll.setVisibility(View.GONE);
			}
			list.add(bean);
			RelativeLayout l = (RelativeLayout) LayoutInflater.from(
					getApplicationContext()).inflate(
					R.layout.doctor_custom_address_list_item, address_list_ll,
					false);
			if (l != null) {
				initAddressLayout(list.size() - 1, l, bean);
				setSelect(list.size() - 1, true);
				Log.i("tag", "ADD NEW LAYOUT!");
				Log.i("tag", "ADD NEW suc!");
			}
		}
	}

	@Override
	public void onSaveDoctorCustomAddressFai(String errorstr) {
		d.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();

	}

	@Override
	public void onDeleteDoctorCustomAddressSuc() {
		d.dismiss();
		// Removing the same index from the list and the rows keeps them aligned.
		list.remove(longclickindex);
		address_list_ll.removeViewAt(longclickindex);
		deleteAddressFlag = true;
		int count = address_list_ll.getChildCount();
		if (count == 0) {
			address_list_ll.setVisibility(View.GONE);
			no_address_add_ll.setVisibility(View.VISIBLE);
		} else {
			// Tags are rewritten to the new positions; deleting row 1 of 3 turns the old row 2
			// into tag 1.
			for (int i = 0; i < count; i++) {
				address_list_ll.getChildAt(i).setTag(i);
			}
		}
	}

	@Override
	public void onDeleteDoctorCustomAddressFai(String errorstr) {
		d.dismiss();
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Any view attached to this window supplies a valid token; callers pass arrow_back.
	 */
	public void closeKeyboard(View view) {
		Log.i("tag", "--------------closeKeyboard-----------");
		m.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Picking an item only sets the label text; the code is never stored.
	 */
	private void initVisitTypeDialog() {
		typeBuilder = new AlertDialog.Builder(DoctorVisitingPlanSettingActivity.this);
		typeBuilder.setTitle("选择出诊类型").setItems(
				visitTypes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The 'which' argument contains the index position
						// of the selected item
						type_value.setText(visitTypes[which]);
					}
				}).setNegativeButton("取消", null);
	}

	/**
	 * The cost is the seek bar's progress, shown live in height_tv and written as the currency
	 * sign plus the progress on confirm; progress 80 gives "￥80", which is saved as "80".
	 */
	@SuppressLint("InflateParams")
	private void initCostDialog() {
		if (costDia == null) {
			View v = LayoutInflater.from(getApplicationContext()).inflate(
					R.layout.doc_visit_cost_input_layout, null, false);

			costDia = new AlertDialog.Builder(DoctorVisitingPlanSettingActivity.this)
					.setTitle("选择价格")
					.setNegativeButton("取消", null)
					.setView(v)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									cost_value.setText("￥"
											+ heightSk.getProgress());
								}
							}).create();

			// Assigned before the dialog is first shown, so the positive button can always read
			// it.
			heightSk = (SeekBar) v.findViewById(R.id.seekbar_height);
			heightSk_tv = (TextView) v.findViewById(R.id.height_tv);
			heightSk.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					heightSk_tv.setText(String.valueOf(progress));
				}
			});
		}
	}

	@Override
	public void onSaveDoctorVisitPlanSuc(List<DoctorVisitPlanItemJsonBean> resultList) {
		if (d != null) {
			d.dismiss();
		}
		// A result is set only for a non-empty list; an empty list finishes without a result even
		// when addresses changed.
		if(resultList!=null && !resultList.isEmpty()) {
			Intent data=new Intent();
			// The cast selects the Serializable overload of putExtra.
			data.putExtra("list", (Serializable)resultList);
			if (deleteAddressFlag) {
				data.putExtra("delete", true);
			}
			
			setResult(RESULT_OK, data);
		}
		finish();
	}

	@Override
	public void onSaveDoctorVisitPlanFai(String errorstr) {
		if (d != null) {
			d.dismiss();
		}
		Toast.makeText(getApplicationContext(), errorstr, Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Every other row is set to level 0. The target row toggles when useAfterEdit is false and is
	 * forced to 1 when it is true. Example: if row 1 is selected, a click on row 1 leaves all rows
	 * at 0. The fields view and ld are used as scratch.
	 */
	private void setSelect(final int itemClickIndex, boolean useAfterEdit) {
		for (int i = 0; i < address_list_ll.getChildCount(); i++) {
			view = address_list_ll.getChildAt(i);
			ld = (LevelListDrawable) ((ImageView) view
					.findViewById(R.id.choose_iv)).getDrawable();
			if (i != itemClickIndex) {
				if (view != null) {
					ld.setLevel(0);
				}
			} else {
				if (!useAfterEdit) {
					if (ld.getLevel() == 1) {
						ld.setLevel(0);
					} else {
						ld.setLevel(1);
					}
				} else {
					ld.setLevel(1);
				}
			}
		}
	}

	/**
	 * Sets level 1 on every row whose stored address equals content and leaves the other rows as
	 * they are; list index i is paired with child i.
	 */
	private void setSelectByContent(String content) {
		for (int i = 0; i < address_list_ll.getChildCount(); i++) {
			view = address_list_ll.getChildAt(i);
			if (list.get(i).getAddress().equals(content)) {
				ld = (LevelListDrawable) ((ImageView) view
						.findViewById(R.id.choose_iv)).getDrawable();
				if (ld != null) {
					ld.setLevel(1);
				}
			}
		}
	}

}
