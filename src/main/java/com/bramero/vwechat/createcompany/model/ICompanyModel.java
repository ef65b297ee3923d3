/*
 * One-call contract that takes a filled Company to create the company.
 */
package com.bramero.vwechat.createcompany.model;

import com.bramero.vwechat.createcompany.bean.Company;

public interface ICompanyModel {

    void createCompany(Company company);
}
