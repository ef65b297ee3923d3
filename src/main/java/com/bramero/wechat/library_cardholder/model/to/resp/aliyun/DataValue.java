package com.bramero.wechat.library_cardholder.model.to.resp.aliyun;

/**
 * The fields read off a business card; every field but the name may hold several values.
 */
public class DataValue {

    private String name;
    private String[] company;
    private String[] department;
    private String[] title;
    private String[] tel_cell;
    private String[] tel_work;
    private String[] addr;
    private String[] email;

    public String getName() { return name; }
    public String[] getCompany() { return company; }
    public String[] getDepartment() { return department; }
    public String[] getTitle() { return title; }
    public String[] getTel_cell() { return tel_cell; }
    public String[] getTel_work() { return tel_work; }
    public String[] getAddr() { return addr; }
    public String[] getEmail() { return email; }
}
