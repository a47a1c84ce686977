/*
 * Asks the server to close ads, using the contact stored in SharedPreferenceService rather than
 * anything typed on this screen. initView puts that stored contact into the tip text. A tap on the
 * pay button runs closeAd, which checks the network and then sends the unlock request. The reply
 * decides which dialog appears: on unlock, a success dialog whose OK also closes the activity;
 * otherwise, a dialog asking the user to get in touch, which only dismisses itself.
 */
package cn.welrara.baselib.ui.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.welrara.baselib.base.AppBaseFragment;
import cn.welrara.baselib.bean.BaseServerResponse;
import cn.welrara.baselib.bean.UnlockInfo;
import cn.welrara.baselib.service.OnServerCallback;
import cn.welrara.baselib.service.SharedPreferenceService;
import cn.welrara.baselib.utils.NetWorkUtils;
import cn.welrara.baselib.utils.PackageUtils;
import cn.welrara.baselib.utils.ServerUtils;
import cn.welrara.baselib.utils.ViewUtils;

import com.welrara.baselib.R;

public class CloseAdFragment extends AppBaseFragment {
    private static final String TAG = "CloseAdFragment";
    private Button mBtnPay;
    private TextView mTvContent;

    @Override
    public void initView() {
        showBackIcon();
        setTitle(R.string.permanent_close_ad);

        mBtnPay = mContentView.findViewById(R.id.btn_pay);
        mTvContent = findViewById(R.id.tv_content);
        // If formatting the tip with the stored contact throws, the trace is printed and the text
        // view keeps whatever its layout set.
        try {
            mTvContent.setText(getString(R.string.other_close_ad_tip,SharedPreferenceService.getUnlockQQWechat()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initEvent() {
        setOnclickListener(mBtnPay);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_close_ad;
    }

    @Override
    public void clickView(View v) {
        //支付
        if (v.getId() == R.id.btn_pay) {
            closeAd();
        } else if (v.getId() == R.id.iv_back) {
            finishActivity();
        }
    }

    private void closeAd() {
        // When showNetWorkTip returns false, no request is sent and no loading dialog appears.
        if (!NetWorkUtils.showNetWorkTip(getActivity())) {
            return;
        }
        String unlockQQWechat = SharedPreferenceService.getUnlockQQWechat();
        requestUnlock(unlockQQWechat);
    }

    private void requestUnlock(String contactInfo) {
        // The loading dialog is closed in both callbacks, so every reply, success or failure,
        // removes it.
        showLoadingDialog(false);
        ServerUtils.unlock(PackageUtils.getPackageName(getActivity()), contactInfo, new OnServerCallback() {
            @Override
            public void onSuccess(BaseServerResponse baseServerResponse) {
                closeLoadingDialog();
                UnlockInfo result = (UnlockInfo) baseServerResponse.getResult();
                // The result is cast to UnlockInfo, and its isUnlock flag alone picks between the
                // two dialogs.
                if(result.isUnlock()){
                    showCloseAdTip();
                }else{
                    showContactTip();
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
    /**
     * Unlike showCloseAdTip, the OK button here only dismisses the dialog, so the user stays on
     * this screen and can press pay again.
     */
    private void showContactTip() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.tip))
                .setMessage(getString(R.string.close_ad_for_contact))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
