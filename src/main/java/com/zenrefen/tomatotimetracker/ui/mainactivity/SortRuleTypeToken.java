package com.zenrefen.tomatotimetracker.ui.mainactivity;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Gson反序列化时用到
 */
class SortRuleTypeToken extends TypeToken<List<Integer>> {

}
