/*
 * Service contract, registered through ARouter as an IProvider, that gives callers app-level
 * services. These cover an event bus, the context, the version code and channel, string saving,
 * encrypted values, permission prompts and several dialog factories. Callers use it through the
 * interface rather than a concrete class.
 */
package com.bravovel.freshstore.lib.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.alibaba.android.arouter.facade.template.IProvider;

import org.json.JSONObject;

import io.reactivex.disposables.CompositeDisposable;
import unnamed.EventBus;
import io.reactivex.functions.Consumer;

public interface MainModule extends IProvider {

    EventBus getDataService();

    Context getContext();

    int getVersionCode();

    String getAppChannel();

    void showJsonDialog(FragmentActivity activity, FragmentManager fragmentManager, JSONObject object, CompositeDisposable compositeDisposable);

    String getEncryptedValue(String type);

    void saveString(String key, String value);

    /**
     * The permission outcome is delivered to listener as a Boolean, and the caller supplies the
     * CompositeDisposable.
     */
    void showPermissionRequest(Activity activity, CompositeDisposable compositeDisposable, String message, Consumer<Boolean> listener);

    Dialog createTipDialog(FragmentActivity activity, String msg);

    Dialog createConfirmDialog(Activity activity, String title, String message, String positiveStr, String negativeStr,
							   View.OnClickListener positiveListener, View.OnClickListener negativeListener);

    Dialog createLoadingDialog(Context context);
}
