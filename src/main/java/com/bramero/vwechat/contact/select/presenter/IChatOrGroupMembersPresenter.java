/*
 * Contract for loading, filtering and refreshing the member list behind the member-selection view.
 */
package com.bramero.vwechat.contact.select.presenter;

import java.util.ArrayList;
import java.util.List;

public interface IChatOrGroupMembersPresenter {
    void loadMembersByIds(String ids);

    void refreshMembers(ArrayList<String> selectdMembers, List<String> members2);

    void filterMembers(String keyword);
}
