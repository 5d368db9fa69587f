/*
 * Looks up boards, and materials within a board, by id using linear scans, and returns null when
 * nothing matches.
 */
package com.welnolix.background.remover.edit;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.MaterialBase;

public class QueryOperator extends BaseOperator {
    public QueryOperator(OperatorHub hub, Project project, OperationListener listener) {
        super(hub, project, listener);
    }

    /**
     * Returns the first board with that id, so a later board with the same id is never found.
     */
    public DrawBoard getDrawBoard(int id){
        for (DrawBoard board : project.boards) {
            if (board.boardId == id){
                return board;
            }
        }
        return null;
    }

    /**
     * A missing board and a missing material both give null, so the caller can't tell which one
     * was absent. The first material with a matching id wins.
     */
    public MaterialBase getMaterialBase(int boardId, int id){
        DrawBoard board = getDrawBoard(boardId);
        MaterialBase result = null;
        if (board != null){
            for (MaterialBase material : board.materials) {
                if (material.id == id){
                    result = material;
                    break;
                }
            }
        }
        return result;
    }
}
