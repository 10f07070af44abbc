/*
 * Fills the about screen: a fixed title, the version name from CommonUtil, a version log read from
 * the stored preference key "check_version_log", and a block of company details rendered from
 * HTML. onCreate binds the views before initData fills them and setListener hooks the back image,
 * which closes the screen.
 */
package com.galnovex.financial.taskmanager;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.application.TaskApp;
import com.galnovex.financial.taskmanager.util.CStringUtils;
import com.galnovex.financial.taskmanager.util.CommonUtil;

public class AboutActivity extends BaseActivity
  implements View.OnClickListener
{
  private TaskApp myTaskApp;
  private ImageView imgBack;
  private TextView tvTitle;
  private TextView tvCode;
  private TextView tvLog;
  private TextView tv_about_s;

  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    this.myTaskApp = TaskApp.the();
    initUI();
    initData();
    setListener();
  }

  private void initUI()
  {
    this.imgBack = ((ImageView)findViewById(R.id.top_img_back));
    this.tvTitle = ((TextView)findViewById(R.id.top_tv_title));
    this.tvCode = ((TextView)findViewById(R.id.about_tv_code));
    this.tvLog = ((TextView)findViewById(R.id.about_tv_log));
    this.tv_about_s = ((TextView)findViewById(R.id.tv_about_s));
  }

  private void initData() {
    this.tvTitle.setText(R.string.about_us);
    this.tvCode.setText("版本号: " + CommonUtil.getVersionName(this));
    this.tvLog.setText(CStringUtils.getPrefereceFileKeyValue(this, "check_version_log"));
    // Each "<p>" starts a new paragraph once Html.fromHtml parses the string, so the four details
    // appear on separate lines.
    String textString = "";
    textString = textString + "公司名称：示例企业";
    textString = textString + "<p>纳税人识别号：000000000000000000";
    textString = textString + "<p>地址、电话：示例市示例路1号  010—00000000";
    textString = textString + "<p>开户行及账号：示例银行0000000000000000000";
    this.tv_about_s.setText(Html.fromHtml(textString));
  }

  private void setListener() {
    this.imgBack.setOnClickListener(this);
  }

  public void onClick(View v)
  {
    // Only the back image is registered with this listener, so one case is enough and finish
    // returns to the previous screen.
    switch (v.getId())
    {
    case R.id.top_img_back:
      finish();
    }
  }
}
