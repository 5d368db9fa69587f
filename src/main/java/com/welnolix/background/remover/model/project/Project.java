/*
 * Holds a project's draw boards, the highest item id used, and undo and redo lists that JSON
 * skips.
 */
package com.welnolix.background.remover.model.project;

import com.fasterxml.jackson.annotation.JsonIgnore;

import com.welnolix.background.remover.model.op.OpBase;

import java.util.LinkedList;
import java.util.List;

public class Project implements Cloneable {

    public int maxUsedItemId;

    public List<DrawBoard> boards = new LinkedList<>();

    @JsonIgnore
    public List<OpBase> undoList = new LinkedList<>();
    @JsonIgnore
    public List<OpBase> redoList = new LinkedList<>();

    @Override
    public Project clone() throws CloneNotSupportedException {
        // Clone copies each non-null board and drops null entries. The undo and redo lists are new
        // lists that hold the same op objects.
        Project project = (Project) super.clone();
        project.boards = new LinkedList<>();
        for (DrawBoard board : boards) {
            if (board != null) {
                project.boards.add(board.clone());
            }
        }
        project.undoList = new LinkedList<>();
        project.undoList.addAll(undoList);
        project.redoList = new LinkedList<>();
        project.redoList.addAll(redoList);
        return project;
    }
}
