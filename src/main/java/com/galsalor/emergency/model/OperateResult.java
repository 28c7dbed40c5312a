package com.galsalor.emergency.model;

/**
 * 布防/撤防等指令的执行结果
 */
public class OperateResult extends ResultCodeResponse {
}
