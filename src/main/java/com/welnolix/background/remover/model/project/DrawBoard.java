/*
 * Model of one draw board: its id, original size, preview width and height, canvas background,
 * list of materials, and the folder for its cover and export images. Clone copies the background,
 * the size and each material, which gives BatchAddDrawBoardOp its own snapshots. Getters marked
 * JsonIgnore derive size values and file paths, so these are not written to JSON.
 */
package com.welnolix.background.remover.model.project;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.model.project.material.params.SizeParams;

import java.util.ArrayList;
import java.util.List;

public class DrawBoard implements Cloneable {

    public int boardId;

    public SizeParams sizeParams;

    public float preW;
    public float preH;

    public String templateId;

    public CanvasBg canvasBg;

    public List<MaterialBase> materials;

    public String coverDir;

    public DrawBoard() {

    }

    /**
     * The preview size starts equal to the given size, and the materials list starts empty.
     */
    public DrawBoard(long localProjectId, int boardId, int width, int height) {
        this.boardId = boardId;
        this.sizeParams = new SizeParams(width, height);
        this.preW = width;
        this.preH = height;
        this.coverDir = ProjectModel.getDataPath(localProjectId);
        this.canvasBg = new CanvasBg(-1, 0);
        this.materials = new ArrayList<>();
    }

    public DrawBoard(long localProjectId, int boardId, SizeParams sizeParams) {
        this.boardId = boardId;
        this.sizeParams = sizeParams;
        this.preW = sizeParams.w;
        this.preH = sizeParams.h;
        coverDir = ProjectModel.getDataPath(localProjectId);
        this.canvasBg = new CanvasBg(-1, -1);
        this.materials = new ArrayList<>();
    }

    public void setOriSize(SizeParams size) {
        this.sizeParams = size;
    }

    @JsonIgnore
    public int getOriW() {
        return sizeParams.w;
    }

    @JsonIgnore
    public int getOriH() {
        return sizeParams.h;
    }

    @JsonIgnore
    public float getOriAspect() {
        return sizeParams.getAspect();
    }

    @JsonIgnore
    public String getExportResultPath() {
        // Paths are joined by plain concatenation, so coverDir must end with a separator. For
        // boardId 3 this gives coverDir + "export_result_3.png".
        return coverDir + "export_result_" + boardId + ".png";
    }

    @JsonIgnore
    public String getCoverPath() {
        return coverDir + "cover_" + boardId + ".png";
    }

    @Override
    public DrawBoard clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so the background, the size and the material list
        // are replaced with clones. templateId and coverDir are strings and stay shared.
        DrawBoard drawBoard = (DrawBoard) super.clone();
        drawBoard.canvasBg = canvasBg.clone();
        drawBoard.sizeParams = sizeParams.clone();
        drawBoard.materials = new ArrayList<>();
        for (MaterialBase it : materials) {
            MaterialBase material = it.clone();
            drawBoard.materials.add(material);
        }
        return drawBoard;
    }

}
