/*
 * Formats a user's profile values for display, appending string resources from AppToolKit. Age
 * comes from a "yyyy-MM-dd" birthday, and height and weight get a unit or a "--" placeholder. BMI
 * is weight over height in metres squared, shown with one decimal.
 */
package com.landavia.suizhen.android.utils;

import com.landavia.suizhen.android.AppToolKit;
import com.landavia.suizhen.android.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 用户个人信息处理类
 *
 */
public class PersonUtil {
	public static String getAgeByBirthday(String birthday) {
		String age ="";

		return age;
	}

	/**
	 * Uses only years and months: the year difference, minus one if the current month is earlier
	 * than the birth month; the day is ignored. For example, a birth month of 08 twenty years back
	 * and a current month of 05 give 20 − 1 = 19. The zero-padded "MM" strings compare correctly
	 * as text. A blank or unparsable birthday yields "0" plus the suffix.
	 */
	public static String getUserAge(String birthday) {
		if (birthday == null || birthday.trim().equals("")) {
			return "0" + AppToolKit.getInstance().getString(R.string.age);
		}
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat sf1 = new SimpleDateFormat("yyyy", Locale.getDefault());
		SimpleDateFormat sf2 = new SimpleDateFormat("MM", Locale.getDefault());

		int age = 0;

		try {
			Date bandt = sf.parse(birthday);

			//birthday的年月
			String bandtStr_y = sf1.format(bandt);
			String bandtStr_m = sf2.format(bandt);

			//当前时间的年月
			Date ndt = new Date();
			String ndtStr_y = sf1.format(ndt);
			String ndtStr_m = sf2.format(ndt);

			int b_y = 0, n_y = 0;
			b_y = Integer.parseInt(bandtStr_y);
			n_y = Integer.parseInt(ndtStr_y);

			age = n_y - b_y;
			if(ndtStr_m.compareTo(bandtStr_m) < 0)
				age--;

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return age + AppToolKit.getInstance().getString(R.string.age);
	
	}

	/**
	 * 性别处理
	 * 1， 男
	 * 0， 女
	 * 
	 * @param code
	 * @return
	 */
	public static String getSex(String code)
	{
		// Any code other than "1", including "0", gives the female label; code must not be null.
		return code.equals("1") ? AppToolKit.getInstance().getString(R.string.man) : AppToolKit.getInstance().getString(R.string.woman);
	}
	
	/**
	 * 身高处理
	 * @param value
	 * @return
	 */
	public static String getHeight(String value)
	{
		// Null, blank or "0" shows "--"; any other value is appended untrimmed.
		if (value == null || value.trim().equals("") || value.trim().equals("0"))
		{
			return "--" + AppToolKit.getInstance().getString(R.string.height_unit);
		}
		else 
		{
			return value + AppToolKit.getInstance().getString(R.string.height_unit);
		}
	}
	
	/**
	 * 体重处理
	 * @param value
	 * @return
	 */
	public static String getWeight(String value)
	{
		if (value == null || value.trim().equals("") || value.trim().equals("0"))
		{
			return "--" + AppToolKit.getInstance().getString(R.string.weight_unit);
		}
		else 
		{
			return  value + AppToolKit.getInstance().getString(R.string.weight_unit);
		}
	}
	
	public static String getBMI(String strHeight,String strWeight)
	{
		// Height is read in centimetres and divided by 100. For example, 170 and 65 give 65 / 1.7²
		// ≈ 22.49, which formats as "22.5". Non-numeric input throws NumberFormatException.
		float h=Float.parseFloat(strHeight);
		float w=Float.parseFloat(strWeight);
		DecimalFormat df=new DecimalFormat("#.0");
		
		return df.format(w/Math.pow(h/100, 2));
		
		
	}
}
