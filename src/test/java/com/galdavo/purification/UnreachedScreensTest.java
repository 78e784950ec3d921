/*
 * Opens screens that no app screen leads to by sending their Intents directly, as Android would,
 * and checks what each one shows and does. commit presses the order form's submit button and
 * returns the toasts that this single press produced, so each assertion sees exactly the form's
 * current validation messages. The order test fills the form one field at a time and checks that
 * the messages narrow down until the order is sent. The manual test points the reader at two
 * addresses that cannot give a manual. The device-auth test checks the list's row count and its
 * select-all toggle.
 */
package com.galdavo.purification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavo.purification.activity.CommitModifyActivity;
import com.galdavo.purification.activity.DeviceAuthActivity;
import com.galdavo.purification.activity.LoginActivity;
import com.galdavo.purification.activity.PDFReaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The service-order form and the device-auth list, which nothing in the app opens, and the manual reader on a manual
 * that cannot be fetched, started as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public class UnreachedScreensTest {

	private AppDriver d;

	@Before
	public void setUp() {
		d = new AppDriver();
	}

	/** The toasts shown by one click, in order. */
	private List<String> commit(Activity form) {
		// Clears earlier toasts so the list holds only those from this click.
		ShadowToast.reset();
		d.click(form, R.id.btn_commit);
		List<String> out = new ArrayList<>();
		for (Toast t : shadowOf(d.app).getShownToasts()) {
			// A toast's view can hold several text views, and they are joined with spaces into one
			// entry per toast.
			out.add(String.join(" ", d.texts(t.getView())));
		}
		return out;
	}

	@Test
	public void orderFormRefusesAnIncompleteFormThenSubmitsTheOrder() {
		d.launch();
		d.pass(6000);
		// A session is made through the real login flow and the main screen is closed, so the form
		// is the only screen open.
		StartTest.logIn(d, d.follow(LoginActivity.class)).finish();
		CommitModifyActivity form = (CommitModifyActivity) d.start(new Intent(d.app, CommitModifyActivity.class));
		// One click can raise two messages, one for the address and one for the visit time. They
		// come in that order even before the device list has loaded.
		assertEquals(List.of("请填写地址", "请填写上门时间"), commit(form)); // before its device list has come
		d.waitFor(() -> d.screen(form).contains("AGL-RO400"));
		assertTrue(d.screen(form).contains("广东省 深圳市 南山区"));
		assertEquals(List.of("请填写地址", "请填写上门时间"), commit(form));
		d.type(form, R.id.et_street, "科技园1号");
		// Once the street is typed, the first message changes while the visit-time message stays.
		assertEquals(List.of("请填写时间", "请填写上门时间"), commit(form));

		d.click(form, R.id.btn_date);
		((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.date_picker)).updateDate(2027, 0, 15);
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		assertEquals("2027年1月15日", ((TextView) form.findViewById(R.id.btn_date)).getText().toString());
		// Choosing a slot from the popup completes the visit time, so only the fault-reason
		// message is left.
		d.click(form, R.id.btn_control);
		shadowOf(d.app).getLatestPopupWindow().getContentView().findViewById(R.id.morning).performClick();
		assertEquals(List.of("请选择故障原因"), commit(form));

		// After leak and then other are clicked, only other stays checked. Choosing other then
		// asks for remark text.
		d.click(form, R.id.leak);
		d.click(form, R.id.other);
		assertTrue(((android.widget.CheckBox) form.findViewById(R.id.other)).isChecked()
				&& !((android.widget.CheckBox) form.findViewById(R.id.leak)).isChecked());
		assertEquals(List.of("请填写故障原因"), commit(form));
		d.type(form, R.id.et_remark, "滤芯处漏水");
		// The success toast arrives only after the order request answers, so the test waits for it
		// rather than reading commit's result.
		commit(form);
		d.waitFor(() -> "提交成功".equals(d.toast()));
	}

	@Test
	public void aManualTheCloudLacksOrAnOfflinePhoneCannotFetchIsReportedAndNotKept() {
		// The reader would keep a fetched manual at this path. Deleting it first means that a file
		// found afterwards could only come from this run.
		File kept = new File(Environment.getExternalStoragePublicDirectory("WaterCare/document"), "instruction.pdf");
		kept.delete(); // no manual kept from an earlier visit
		// One address names a document the cloud lacks and the other cannot be fetched from at
		// all. Both must end with the same failure toast.
		for (String url : new String[] {"http://iot.purifier.example/iotapi/doc/AGL-RO1.txt", "http://offline.example/AGL-RO1.pdf"}) {
			// Clears the previous round's toast so the wait below matches only this round's.
			d.clearToasts();
			d.start(new Intent(d.app, PDFReaderActivity.class).putExtra("url", url).putExtra("title", "说明书"));
			d.waitFor(() -> "说明书加载失败".equals(d.toast()));
			// The loading dialog must be closed once loading fails.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(kept.exists());
		}
	}

	@Test
	public void deviceAuthListShowsItsRowsAndSelectsAll() {
		DeviceAuthActivity list = (DeviceAuthActivity) d.start(new Intent(d.app, DeviceAuthActivity.class));
		assertEquals(3, ((RecyclerView) list.findViewById(R.id.device_auth_list)).getAdapter().getCount());
		TextView all = list.findViewById(R.id.device_auth_all_select_text);
		ImageView icon = list.findViewById(R.id.device_auth_all_select_image);
		// The first click selects all, turning the text to the main colour and the icon to
		// selected. The second click restores the text colour and the dashed circle.
		d.click(list, R.id.device_auth_all_select_image);
		assertEquals(list.getColor(R.color.color_main), all.getCurrentTextColor());
		assertEquals(R.mipmap.icon_device_auth_selected, shadowOf(icon.getDrawable()).getCreatedFromResId());
		d.click(list, R.id.device_auth_all_select_image);
		assertEquals(list.getColor(R.color.color_text), all.getCurrentTextColor());
		assertEquals(R.drawable.widget_dash_circle, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
