/*
 * Changes the project's list of draw boards and the size of one board. Boards are appended as
 * given, removed by matching boardId, and a resize updates the board, calls AppHelper and only
 * then tells the listener.
 */
package com.welnolix.background.remover.edit;

import com.welnolix.background.remover.model.project.DrawBoard;
import com.welnolix.background.remover.model.project.Project;
import com.welnolix.background.remover.model.project.material.params.SizeParams;

import java.util.Iterator;
import java.util.List;

public class BoardOperator extends BaseOperator {

    public BoardOperator(OperatorHub hub, Project project, OperationListener listener) {
        super(hub, project, listener);
    }


    public void addDrawBoards(List<DrawBoard> boards){
        project.boards.addAll(boards);
    }

    /**
     * Matches by boardId, not by reference, so a different object with the same id still removes
     * the stored board. Every stored board with that id is removed, and an unknown id changes
     * nothing.
     */
    public void removeDrawBoards(List<DrawBoard> boards){
        for (DrawBoard board : boards) {
            Iterator<DrawBoard> iterator = project.boards.iterator();
            while (iterator.hasNext()){
                DrawBoard next = iterator.next();
                if (next.boardId == board.boardId){
                    iterator.remove();
                }
            }
        }
    }

    public void setDrawBoardSize(DrawBoard board, SizeParams size){
        board.setOriSize(size);
        androidx.core.app.AppHelper.resizeBoardAndBackground(board,size.w ,size.h );
        // The listener hears of the change only after the board and its background have been
        // resized.
        listener.notifySizeChanged(board.boardId, size);
    }
}
