/*
 * Base for the edit operators, holding the shared project they change and the listener they report
 * changes to.
 */
package com.welnolix.background.remover.edit;

import com.welnolix.background.remover.model.project.Project;

public abstract class BaseOperator {
    protected final OperationListener listener;
    protected final Project project;

    protected BaseOperator(OperatorHub hub, Project project, OperationListener listener) {
        this.project = project;
        this.listener = listener;
    }
}
