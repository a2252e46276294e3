/*
 * Collects a person's names in three fields, sex, birth date, phone and address, then hands them
 * to BenRenNextActivity. The next button reads the radio buttons and text fields and stops
 * silently if any is empty; otherwise it forwards the values as extras and finishes. The date
 * field opens a picker seeded with today's date in the Japanese locale, and the picker's callback
 * stores year, month and day in fields that the next button later sends. The back and explanation
 * controls replace this screen with RenZhengActivity or ShuoMingBenRenActivity.
 */
package obtanix.BTCBOX.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;
import obtanix.BTCBOX.utils.LogUtil;

import java.util.Calendar;
import java.util.Locale;

public class BenRenActivity extends BaseActivity implements
		View.OnClickListener {

	String se;
	private View back;
	private View shuoming_tv;
	private EditText name_ch;
	private EditText name_jp;
	private EditText name_us;
	TextView sex;
	private RadioButton man;
	private RadioButton women;
	private TextView date;
	private EditText tel_phone;
	private EditText address;
	private TextView next_btn;
	PopupWindow popupWindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_benren);

		initView();
		initCtrl();
	}

	private void initCtrl() {
		back.setOnClickListener(this);
		shuoming_tv.setOnClickListener(this);
		next_btn.setOnClickListener(this);
		date.setOnClickListener(this);
		date.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}
	/**
	 * Copies the tapped option's trimmed text into the sex view and closes the popup, so
	 * popupWindow must be set before any option is tapped.
	 */
	private void sexSetOnclick(final TextView textView, final TextView sex) {
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sex.setText(textView.getText().toString().trim());
				popupWindow.dismiss();
			}
		});
	}
	private void initView() {
		back=findViewById(R.id.back);
		shuoming_tv=findViewById(R.id.shuoming_tv);
		name_ch=(EditText) findViewById(R.id.name_ch);
		name_jp=(EditText) findViewById(R.id.name_jp);
		name_us=(EditText) findViewById(R.id.name_us);
		man=(RadioButton) findViewById(R.id.man);
		women=(RadioButton) findViewById(R.id.women);
		date=(TextView) findViewById(R.id.date);
		tel_phone=(EditText) findViewById(R.id.tel_phone);
		address=(EditText) findViewById(R.id.address);
		next_btn=(TextView) findViewById(R.id.next_btn);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.back:
			startActivity(new Intent(this,RenZhengActivity.class));
			finish();
			break;
		case R.id.shuoming_tv:
			startActivity(new Intent(this,ShuoMingBenRenActivity.class));
			finish();
			break;
		case R.id.next_btn:
			// Reset on every press so an earlier choice does not linger; women is checked first,
			// so if both were checked, man would win.
			se="";
			if(women.isChecked())
			{
				se=getString(R.string.woman);
			}
			if(man.isChecked())
			{
				se=getString(R.string.man);
			}
			String sname_ch=name_ch.getText().toString();
			String sname_jp=name_jp.getText().toString();
			String sname_us=name_us.getText().toString();
			LogUtil.e("sex", se);
			String sdate=date.getText().toString();
			String stel_phone=tel_phone.getText().toString();
			String saddress=address.getText().toString();
			
			// Any empty field returns with no message; the date text is set only in onDateSet
			// here, so passing this check means y, month and day were filled.
			if(sname_ch.equals("") || sname_jp.equals("") || sname_us.equals("")||se.equals("") 
					|| sdate.equals("")||stel_phone.equals("")||saddress.equals(""))
			{
				return;
			}
			else{
				Intent intent =new Intent(this,BenRenNextActivity.class);
				intent.putExtra("name_ch", name_ch.getText().toString());
				intent.putExtra("name_jp", name_jp.getText().toString());
				intent.putExtra("name_us", name_us.getText().toString());
				intent.putExtra("SEX", se);
				// The numbers are sent as strings, and month stays zero-based from the picker, so
				// March is sent as "2" while the field shows 3.
				intent.putExtra("year", y+"");
				intent.putExtra("month", month+"");
				intent.putExtra("day", day+"");
				intent.putExtra("tel_phone", tel_phone.getText().toString());
				intent.putExtra("address",address.getText().toString());
				startActivity(intent);
				finish();
			}
			break;
		case R.id.date:
			// Today's date seeds the picker's starting position, so a user who never moves it
			// picks today.
			Calendar c = Calendar.getInstance(Locale.JAPAN); 
			int year = c.get(Calendar.YEAR); 
			int monthOfYear = c.get(Calendar.MONTH);
			int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
				
				
				@Override
				public void onDateSet(DatePicker view, int y, int month, int day) {
					BenRenActivity.this.y=y;
					BenRenActivity.this.month=month;
					BenRenActivity.this.day=day;
					// Adds one to the month only for display, giving a form like 2000-3-5 for
					// March 5.
					date.setText((y)+"-"+(month+1)+"-"+day);  
				}

				
			}, year, monthOfYear, dayOfMonth);
			dialog.show();
		default:
			break;
		}
	}
	/**
	 * Hold the last picked date between the picker callback and the next button; they stay 0 until
	 * a date is chosen.
	 */
	int y;
	int month;
	int day;
	/**
	 * Hides the soft keyboard only when the view is attached to a window, meaning it has a token;
	 * any exception is printed and ignored.
	 */
	private void hideIM(View v) {
		try {
			InputMethodManager im = (InputMethodManager) this
					.getSystemService(INPUT_METHOD_SERVICE);
			IBinder windowToken = v.getWindowToken();
			if (windowToken != null) {
				im.hideSoftInputFromWindow(windowToken, 0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
