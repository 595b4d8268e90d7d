/*
 * Wraps a native field object by pointer and reads and writes its id, name, value, code and type
 * through IFieldNative. Code and type cross the boundary as ints and are converted in both
 * directions by FIELD_CODE and FIELD_TYPE. The native object is freed only if the release flag was
 * given at construction, and at most once.
 */
package com.velvevel.talk.api.impl;

import com.velvevel.talk.api.IField;
import com.velvevel.talk.api.datatypes.FIELD_CODE;
import com.velvevel.talk.api.datatypes.FIELD_TYPE;
import com.velvevel.talk.api.jni.IFieldNative;

public class FieldImpl implements IField {

    private long pThis;
    private boolean should_release = false;

    public FieldImpl(long _this) {
        pThis = _this;
        should_release = false;
    }

    public FieldImpl(long _this, boolean the_should_release) {
        pThis = _this;
        should_release = the_should_release;
    }

    private synchronized void destroyObject(){

        if(pThis != 0 && should_release) {
            IFieldNative.Release(pThis);
            pThis = 0;
        }
    }

    @Override
    public FIELD_CODE Code() {
        return FIELD_CODE.get(IFieldNative.Code(pThis));
    }

    @Override
    public String Id() {
        return IFieldNative.Id(pThis);
    }

    @Override
    public String Name() {
        return IFieldNative.Name(pThis);
    }

    @Override
    public void Release() {
        destroyObject();
    }

    @Override
    public void SetCode(FIELD_CODE code) {
        // A null code throws NullPointerException from getValue before reaching native code.
        // SetType behaves the same way.
        IFieldNative.SetCode(pThis,code.getValue());    }

    @Override
    public boolean SetId(String id) {
        return IFieldNative.SetId(pThis,id);
    }

    @Override
    public boolean SetName(String name) {
        // A null name returns false without a native call. SetValue does the same, while SetId
        // passes null through unchanged.
        return name == null? false : IFieldNative.SetName(pThis,name);
    }

    @Override
    public void SetType(FIELD_TYPE type) {
        IFieldNative.SetType(pThis,type.getValue());
    }

    @Override
    public boolean SetValue(String value) {
        return value == null? false : IFieldNative.SetValue(pThis,value);
    }

    @Override
    public FIELD_TYPE Type() {
        return FIELD_TYPE.get(IFieldNative.Type(pThis));
    }

    @Override
    public String Value() {
        return IFieldNative.Value(pThis);
    }


    public long GetCppPointer() {
        return pThis;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        destroyObject();
    }
}
