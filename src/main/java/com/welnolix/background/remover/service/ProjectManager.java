/*
 * Singleton that keeps the user's saved projects in memory: a set of project ids persisted as
 * projects_id.json, and the ProjectModel objects read from each id's own JSON file. loadProjects
 * fills both fields once, on a background thread. Adds and removes go through it, so the fields
 * exist before they are changed. Callbacks run on the caller's thread when data is cached and on a
 * background thread otherwise.
 */
package com.welnolix.background.remover.service;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.util.FileUtils;

import com.welnolix.background.remover.model.impl.Callback;
import com.welnolix.background.remover.model.impl.ICallback;
import com.welnolix.background.remover.model.project.ProjectModel;
import com.welnolix.background.remover.util.ThreadUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ProjectManager {

    private static ProjectManager instance;
    private List<ProjectModel> projects;
    private Set<Long> projectIds;

    public static ProjectManager getInstance() {
        if (instance == null) {
            synchronized (ProjectManager.class) {
                if (instance == null)
                    instance = new ProjectManager();
            }
        }
        return instance;
    }
    private ProjectManager() {
    }

    // Passes the project with the given id to the callback, or null if none matches.
    public static void findProject(long projectId, Callback callback, List list) {
        for (ProjectModel model : (List<ProjectModel>) list) {
            if (model.getProjectId() == projectId) {
                callback.onCallback(model);
                return;
            }
        }
        callback.onCallback(null);
    }

    public void addProject(ProjectModel project) {
        if (project == null) return;
        // After memory is updated, the id set is written to disk in the background, so a new
        // project survives a restart.
        loadProjects(list -> {
            projectIds.add(project.getProjectId());
            list.add(project);
            ThreadUtils.runInBackground(this::saveProjectIds);
        });
    }

    public void ensureProject(ProjectModel model) {
        if (model == null) return;
        // The contains checks keep both the id set and the list free of duplicates; unlike
        // addProject, nothing is saved to disk here.
        loadProjects(list -> {
            if (!projectIds.contains(model.getProjectId()))
                projectIds.add(model.getProjectId());
            if (!list.contains(model))
                list.add(model);
        });
    }

    public void loadProjects(Callback<List<ProjectModel>> callback) {
        // The cache is used only when both fields are set.
        if (projectIds != null && projects != null) {
            callback.onCallback(projects);
            return;
        }
        ThreadUtils.runInBackground(() -> {
            if (projectIds == null) {
                try {
                    File file = new File(StoragePaths.getInstance().getJsonsDir() + "projects_id.json");
                    if (file.exists()) {
                        // A read failure resets the ids to an empty set; a missing file leaves
                        // them null until the check below.
                        projectIds = (Set) AppHelper.readJsonCollection(file, HashSet.class, Long.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    projectIds = new HashSet<>();
                }
            }
            if (projectIds == null) {
                projectIds = new HashSet<>();
            }
            List<ProjectModel> cached = new ArrayList<>();
            // The loop iterates over a copy because it removes ids from projectIds, and removing
            // from the set it iterates would throw ConcurrentModificationException.
            ArrayList<Long> loadedIds = new ArrayList<>(projectIds);
            for (Long projectId : loadedIds) {
                try {
                    File file = new File(ProjectModel.getModelJsonPath(projectId));
                    // An id whose model file is missing, or parses to null, is dropped and its
                    // data directory deleted in the background. An id that throws while reading is
                    // dropped, but its data is kept.
                    if (!file.exists()) {
                        projectIds.remove(projectId);
                        ThreadUtils.runInBackground(() -> FileUtils.deleteFile(ProjectModel.getDataPath(projectId)));
                    } else {
                        ProjectModel model = AppHelper.readJson(file, ProjectModel.class);
                        if (model == null) {
                            projectIds.remove(projectId);
                            ThreadUtils.runInBackground(() -> FileUtils.deleteFile(ProjectModel.getDataPath(projectId)));
                        } else {
                            cached.add(model);
                        }
                    }
                } catch (Exception e) {
                    projectIds.remove(projectId);
                    e.printStackTrace();
                }
            }
            this.projects = cached;
            callback.onCallback(cached);
        });
    }

    public void addAndNotify(ProjectModel model, ICallback callback, List projects) {
        // Precondition: loadProjects must have completed, since projectIds is used without a null
        // check. The model goes into the list passed in, then callback fires with no arguments.
        if (!projectIds.contains(model.getProjectId())) {
            projectIds.add(model.getProjectId());
        }
        if (!projects.contains(model)) {
            projects.add(model);
        }
        callback.onCallback();
    }

    public void removeProject(ProjectModel project) {
        if (project == null) return;
        loadProjects(list -> {
            // Removal changes only memory; the ids file keeps the id until saveProjectIds runs
            // again.
            projectIds.remove(project.getProjectId());
            list.remove(project);
        });
    }

    public void saveProjectIds() {
        //Store Ids
        if (projects == null) return;
        // Nothing is written before a load has set projects, and write failures are only printed.
        try {
            File file = new File(StoragePaths.getInstance().getJsonsDir() + "projects_id.json");
            FileUtils.ensureFile(file.getPath());
            AppHelper.writeJson(file.getAbsolutePath(), projectIds);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
