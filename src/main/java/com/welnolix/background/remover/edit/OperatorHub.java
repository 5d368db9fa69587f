/*
 * Builds the three operators over one project and one listener, so they share the same state. Each
 * operator receives this hub when it is created.
 */
package com.welnolix.background.remover.edit;

import com.welnolix.background.remover.model.project.Project;

public class OperatorHub {

    public BoardOperator boardOperator;
    public MaterialOperator materialOperator;
    public QueryOperator queryOperator;

    public OperatorHub(Project project, OperationListener listener) {
        this.boardOperator = new BoardOperator(this, project, listener);
        this.materialOperator = new MaterialOperator(this, project, listener);
        this.queryOperator = new QueryOperator(this, project, listener);
    }
}
