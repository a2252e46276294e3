/*
 * Drives one form screen: onCreate binds the views, then every click goes through onClick. Tapping
 * the date field opens a picker, which keeps its choice in year, month and day and shows it as
 * text. The next button checks that all seven inputs are non-empty and passes them as string
 * extras to FaRenNextActivity. Back and shuoming_tv each open another screen and finish this one,
 * so typed input is not kept.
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
import android.widget.TextView;

import obtanix.BTCBOX.R;
import obtanix.BTCBOX.base.BaseActivity;

import java.util.Calendar;
import java.util.Locale;

public class FaRenActivity extends BaseActivity implements View.OnClickListener {
    private View back;
    private View shuoming_tv;
    private EditText name;
    private EditText bank_addres;
    private EditText bank_name;
    private EditText name_ren;
    private TextView date;
    private EditText tel_phone;
    private EditText address;
    private TextView next_btn;
    /**
     * Set only by the date picker's onDateSet; they stay 0 until a date is chosen.
     */
    int year;
    /**
     * Holds the picker's 0-based month, where January is 0.
     */
    int month;
    int day;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faren);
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
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
    }

    private void initView() {
        back = findViewById(R.id.back);
        shuoming_tv = findViewById(R.id.shuoming_tv);
        name = (EditText) findViewById(R.id.name);
        bank_name = (EditText) findViewById(R.id.bank_name);
        bank_addres = (EditText) findViewById(R.id.bank_addres);
        name_ren = (EditText) findViewById(R.id.name_ren);
        date = (TextView) findViewById(R.id.date);
        tel_phone = (EditText) findViewById(R.id.tel_phone);
        address = (EditText) findViewById(R.id.address);
        next_btn = (TextView) findViewById(R.id.next_btn);
    }

    @Override
    public void onClick(View view) {
        // Each case except the date picker finishes this activity after starting the next screen.
        switch (view.getId()) {
            case R.id.back:
                startActivity(new Intent(FaRenActivity.this, RenZhengActivity.class));
                finish();
                break;
            case R.id.shuoming_tv:
                startActivity(new Intent(FaRenActivity.this, ShuoMingFaRenActivity.class));
                finish();
                break;

            case R.id.next_btn:
                String name_str = name.getText().toString();
                String name_ren_str = name_ren.getText().toString();
                String bank_name_str = bank_name.getText().toString();
                String bank_addres_str = bank_addres.getText().toString();
                String date_str = date.getText().toString();
                String tel_phone_str = tel_phone.getText().toString();
                String address_str = address.getText().toString();
                // Any empty field ends the click silently with no message shown; the separate
                // checks all have the same effect.
                if (name_str.equals("") || bank_name_str.equals("") || bank_addres_str.equals("")) {
                    return;
                }
                if (name_ren_str.equals("")) {
                    return;
                }
                // The date is checked through its displayed text, which onDateSet fills, but the
                // year, month and day fields are what get sent.
                if (date_str.equals("")) {
                    return;
                }
                if (tel_phone_str.equals("") || address_str.equals("")) {
                    return;
                }
                Intent intent = new Intent(FaRenActivity.this, FaRenNextActivity.class);

                // Reads the views again instead of the checked locals; at this point they hold the
                // same text.
                intent.putExtra("name", name.getText().toString());
                intent.putExtra("bank_name", bank_name.getText().toString());
                intent.putExtra("bank_addres", bank_addres.getText().toString());
                intent.putExtra("name_ren", name_ren.getText().toString());
                // Sent as strings with month still 0-based, so a date picked in March goes out
                // with month "2".
                intent.putExtra("year", year+"");
                intent.putExtra("month", month+"");
                intent.putExtra("day", day+"");
                intent.putExtra("tel_phone", tel_phone.getText().toString());
                intent.putExtra("address", address.getText().toString());
                startActivity(intent);
                finish();
                break;
            // 日期点击
            case R.id.date:
                // Today's date, taken from a Calendar in the device's default time zone, seeds the
                // picker; Calendar.MONTH is 0-based like the picker's month.
                Calendar instance = Calendar.getInstance(Locale.JAPAN);
                int currentYear = instance.get(Calendar.YEAR);
                int currentMonth = instance.get(Calendar.MONTH);
                int currentDay = instance.get(Calendar.DAY_OF_MONTH);

                new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay) {
                        year = selectedYear;
                        month = selectedMonth;
                        day = selectedDay;
                        // The 1 is added only for display, and month and day are not zero-padded.
                        date.setText(selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay);
                    }
                }, currentYear, currentMonth, currentDay).show();
                break;

        }
    }

    /**
     * Hides the soft keyboard for the window that the given view is attached to. A view with no
     * window token is skipped, and any exception is only printed.
     */
    private void hideIM(View edt) {
        try {
            InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            IBinder windowToken = edt.getWindowToken();
            if (windowToken != null) {
                im.hideSoftInputFromWindow(windowToken, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
