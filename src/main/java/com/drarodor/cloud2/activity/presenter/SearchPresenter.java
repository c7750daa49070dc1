package com.drarodor.cloud2.activity.presenter;

/**
 * 医院/医生搜索页面持有的 presenter
 */
public class SearchPresenter {
}
