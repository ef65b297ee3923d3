/*
 * The constructor shows the numbers saved in the model, and addPhoneNumber checks, stores and
 * selects a typed number, or reports the refusal through a view toast.
 */
package com.bramero.vwechat.ui.voip.voipselect.fragment.presenter.impl;

import com.bramero.vwechat.ui.voip.voipselect.fragment.view.ICustomFragView;
import com.bramero.vwechat.ui.voip.voipselect.model.VoipSelectModel;

import java.util.List;

/**
 * 自定义号码页：输入的手机号校验后保存，并加入本次电话会议。
 */
public class VoipCustomFragPresenter {
    private final ICustomFragView view;

    public VoipCustomFragPresenter(ICustomFragView view) {
        this.view = view;
        // The listener shows numbers that arrive later, and a non-empty list returned right away
        // is shown at once, so the view may be filled from inside this constructor.
        List<String> numbers = VoipSelectModel.getInstance().getSpStrings(new VoipSelectModel.LoadDataListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onDataLoaded(Object obj) {
                VoipCustomFragPresenter.this.view.showPhoneNumbers((List<String>) obj);
            }
        });
        if (numbers != null && !numbers.isEmpty()) {
            view.showPhoneNumbers(numbers);
        }
    }

    public void addPhoneNumber(String input) {
        // Null input becomes empty text and spaces are trimmed, so " 123 " is checked and stored
        // as "123".
        String number = input == null ? "" : input.trim();
        VoipSelectModel model = VoipSelectModel.getInstance();
        // The checks run in this order: format, already saved, then the member cap; only a number
        // that passes all three is saved and selected.
        if (!VoipSelectModel.isValidPhone(number)) {
            view.ShowToast("请输入正确的手机号码");
            return;
        }
        if (model.hasSpItem(number)) {
            view.ShowToast("该号码已添加");
            return;
        }
        model.getDisplayMembers();
        if (!model.canAddMore()) {
            view.ShowToast("参会人数不能超过" + model.maxMembers + "人！");
            return;
        }
        model.saveSpItem(number);
        model.addSelectedNumber(number);
        view.showPhoneNumbers(model.getSpStrings(null));
    }
}
