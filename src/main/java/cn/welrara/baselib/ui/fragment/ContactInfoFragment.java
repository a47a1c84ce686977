/*
 * Collects a contact string and sends it, with the package name, as an unlock request. The field
 * starts with the contact stored earlier. Pressing OK runs requestServer, which validates the
 * trimmed input and checks the network before requestUnlock calls the server. If the server
 * reports the app unlocked, a success dialog closes the activity on OK. Otherwise the contact is
 * stored and the user moves on to CloseAdActivity, where CloseAdFragment reads that stored value
 * again.
 */
package cn.welrara.baselib.ui.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.bean.UnlockInfo;
import cn.welrara.baselib.service.OnServerCallback;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.ui.activity.CloseAdActivity;
import cn.welrara.baselib.utils.ActivityUtils;
import cn.welrara.baselib.utils.NetWorkUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.ServerUtils;
import cn.welrara.baselib.utils.ViewUtils;

import com.welrara.baselib.R;

import java.util.regex.Pattern;

public class ContactInfoFragment extends AppBaseFragment {
    private static final String TAG = "ContactInfoFragment";
    private Button mBtnOk;
    private EditText mEtContact;
    private TextView mTvTip;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.permanent_close_ad);

        mBtnOk = mContentView.findViewById(R.id.btn_ok);
        mTvTip = mContentView.findViewById(R.id.tv_tip);
        mEtContact = mContentView.findViewById(R.id.et_contact);
        mEtContact.setText(SharedPreferenceService.getUnlockQQWechat());
    }

    @Override
    public void initEvent() {
        setOnclickListener(mBtnOk);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contact_info;
    }

    @Override
    public void clickView(View v) {
        if (v.getId() == R.id.btn_ok) {
            requestServer();
        } else if (v.getId() == R.id.iv_back) {
            finishActivity();
        }
    }

    private void requestServer() {
        String contact = mEtContact.getText().toString().trim();
        // Empty input is dropped silently and before the network check, so an empty field never
        // reaches showNetWorkTip.
        if (TextUtils.isEmpty(contact)) {
            return;
        }
        if (!NetWorkUtils.showNetWorkTip(getActivity())) {
            return;
        }
        // The whole trimmed string must be one or more ASCII letters, digits or underscores:
        // "abc_123" passes, while "ab c" fails and shows the enter_right_contact toast.
        boolean matches = Pattern.compile("^[_A-Za-z0-9]+$").matcher(contact).matches();
        if (!matches) {
            ViewUtils.showToast(R.string.enter_right_contact);
            return;
        }
        requestUnlock(contact);
    }

    /**
     * contactInfo is final so the anonymous callback can read it when saving.
     */
    private void requestUnlock(final String contactInfo) {
        showLoadingDialog(false);
        ServerUtils.unlock(PackageUtils.getPackageName(getActivity()), contactInfo, new OnServerCallback() {
            @Override
            public void onSuccess(BaseServerResponse baseServerResponse) {
                closeLoadingDialog();
                UnlockInfo result = (UnlockInfo) baseServerResponse.getResult();
                if(result.isUnlock()){
                    showCloseAdTip();
                }else{
                    // The contact is saved only on this branch, before CloseAdActivity starts, so
                    // that screen's tip and request use the value just entered. This screen then
                    // finishes, so pressing back does not return to it.
                    SharedPreferenceService.setUnlockQQWechat(contactInfo);
                    ActivityUtils.startActivity(ContactInfoFragment.this, CloseAdActivity.class);
                    finishActivity();
                }
            }

            @Override
            public void onFailed(int code, String message) {
                closeLoadingDialog();
                ViewUtils.showToast(R.string.unlock_failed);
            }
        });
    }

    private void showCloseAdTip() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.close_ad_succ))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finishActivity();
                    }
                })
                .show();
    }
}
