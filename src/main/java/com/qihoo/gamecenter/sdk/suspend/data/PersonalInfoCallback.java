package com.qihoo.gamecenter.sdk.suspend.data;

import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;

/** Gets the personal center's data on the main thread; null when no answer came. */
public interface PersonalInfoCallback {
    void onResult(PersonalInfo info);
}
