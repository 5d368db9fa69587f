/*
 * Base for undoable editing operations: subclasses apply themselves through exec and reverse
 * themselves through undo on an OperatorHub, and report a tip and two draw board ids. Each
 * operation is tagged with a page id and with root and current panel ids, which default to -1, and
 * isPageOp and isPanelOp filter operations by these tags. Setters return this, so tags can be
 * chained after construction.
 */
package com.welnolix.background.remover.model.op;

import android.util.Pair;

import com.welnolix.background.remover.App;
import com.welnolix.background.remover.edit.OperatorHub;

public abstract class OpBase implements Cloneable{

    private int curPanelId = -1;

    private int rootPanelId = -1;

    private int pageId = -1;

    protected String specialTip;



    public abstract void exec(OperatorHub opHub);
    public abstract void undo(OperatorHub opHub);

    public abstract String opTip();

    public abstract int getShowDrawBoardId();

    public abstract int getEffectDrawBoardId();

    public boolean needCheckProFeatures(){
        return false;
    }


    public int getCurPanelId() {
        return curPanelId;
    }

    public int getPageId() {
        return pageId;
    }

    public int getRootPanelId() {
        return rootPanelId;
    }

    public boolean isPageOp(int pageId){
        return  this.pageId == pageId;
    }

    public boolean isPanelOp(int panelId){
        return this.curPanelId == panelId || this.rootPanelId == panelId;
    }

    /**
     * Resets to 0 rather than the -1 default, so a reset operation matches panel id 0 in
     * isPanelOp.
     */
    public void resetPanelId(){
        this.curPanelId = 0;
        this.rootPanelId = 0;
    }

    public OpBase setPageId(int pageId) {
        this.pageId = pageId;
        return this;
    }

    public OpBase setPanelId(int rootPanelId,int curPanelId) {
        this.rootPanelId = rootPanelId;
        this.curPanelId = curPanelId;
        return this;
    }

    public OpBase setSpecialTip(int resId) {
        return  setSpecialTip(App.context.getString(resId));
    }

    @Override
    protected OpBase clone() throws CloneNotSupportedException {
        return (OpBase)super.clone();
    }

    public OpBase setSpecialTip(String tip) {
        this.specialTip = tip;
        return this;
    }

    /**
     * A null pair resets both ids to 0; a pair with a null element throws NullPointerException
     * when it is unboxed.
     */
    public OpBase setPanelId(Pair<Integer,Integer> idsPair) {
        if(null == idsPair){
            resetPanelId();
            return this;
        }
        this.rootPanelId = idsPair.first;
        this.curPanelId = idsPair.second;
        return this;
    }
}
