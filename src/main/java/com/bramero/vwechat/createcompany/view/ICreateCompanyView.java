/*
 * View contract the create-company presenter drives: read and fill form fields, show city choices,
 * run the sensitive-word check, return to login.
 */
package com.bramero.vwechat.createcompany.view;

import com.bramero.vwechat.network.view.RequestView;

import java.util.List;

public interface ICreateCompanyView extends RequestView {

    void showCityChoices(List<String> cities);

    String getUserName();

    void setCity(String city);

    void setCompanyName(String name);

    String getCity();

    String getCompanyName();

    void navigateToLogin();

    void checkSensitive(String content,String msg,String type);

}
