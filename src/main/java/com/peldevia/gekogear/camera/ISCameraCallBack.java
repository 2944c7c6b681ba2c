package com.peldevia.gekogear.camera;

/**
 * T is the type of the optional extra payload passed with the result code.
 */
public interface ISCameraCallBack<T> {
    /**
     * @param resultCode 返回码
     * @param t          返回内容 当有其他返回内容时才会返回
     *                   例：敏感帧 返回时间节点 拍照 返回路径
     */
    void callBack(int resultCode, T t);
}
