package com.fenmevel.core.base;

/**
 * IPresenter.openConnection 的返回类型，仅作标记使用。
 */
public interface IConnector {
}
