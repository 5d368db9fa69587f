/*
 * Builds editor projects and keeps their on-disk metadata. Static factories create a Project of
 * DrawBoards, each with a canvas background and often one ImageMaterial. They draw every item id
 * from the project's maxUsedItemId counter, then call setProject, which caches the board count.
 * Most factories also register the result with ProjectManager.ensureProject;
 * createProjectByCutInfo and createProjectByNone do not. Every path is derived from projectId
 * under the storage project directory, and saveInfo writes both the project JSON and this model's
 * own JSON there.
 */
package com.welnolix.background.remover.model.project;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.core.app.AppHelper;

import com.welnolix.background.remover.util.FileUtils;
import androidx.annotation.Keep;

import com.welnolix.background.remover.service.ProjectManager;
import com.welnolix.background.remover.service.StoragePaths;
import com.welnolix.background.remover.util.CropRect;
import com.welnolix.background.remover.util.DeviceTier;
import com.welnolix.background.remover.model.Media.MediaItem;
import com.welnolix.background.remover.model.project.material.CanvasBg;
import com.welnolix.background.remover.model.project.material.ImageMaterial;
import com.welnolix.background.remover.model.project.material.MaterialBase;
import com.welnolix.background.remover.model.project.material.features.BasedOnMediaFile;
import com.welnolix.background.remover.model.project.material.params.MediaInfo;
import com.welnolix.background.remover.model.project.material.params.SizeParams;
import com.welnolix.background.remover.model.project.material.params.VisibleParams;
import com.welnolix.background.remover.model.sources.BaseImageSource;
import com.welnolix.background.remover.model.sources.SizeSource;
import com.welnolix.background.remover.model.sources.SourceProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProjectModel implements Cloneable {
    private static final String JSON_NAME = "info.json";
    private static final String MODEL_JSON_NAME = "model_info.json";

    /**
     * Cached copy of project.boards.size(), refreshed only by setProjectValue. It keeps its last
     * value after clearProject, so it can still be read when no project is loaded.
     */
    private int drawBoardCount;
    private String thumbName = "thumb_project.png";
    private long editTime;

    /**
     * Random 64 bits taken from a UUID and used directly as the directory name in getDataPath. The
     * value can be negative, in which case the folder name starts with '-'.
     */
    private long projectId = UUID.randomUUID().getLeastSignificantBits();

    @Keep
    public static ProjectModel createProjectByCanvas() {
        // The model is built first so its projectId can be passed to the DrawBoard. The canvas
        // background then covers the whole 2000 x 2000 board and is painted white.
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();
        // The board takes id 0 from the counter, leaving maxUsedItemId at 1 for later items.
        DrawBoard drawBoard = new DrawBoard(projectModel.getProjectId(), project.maxUsedItemId++, 2000, 2000);
        VisibleParams param = drawBoard.canvasBg.getVisibleParams();
        param.area.setSize(drawBoard.preW, drawBoard.preH);
        param.area.setPos(0, 0);
        drawBoard.canvasBg.pureColor = Color.WHITE;
        project.boards.add(drawBoard);
        projectModel.setProject(project);
        ProjectManager.getInstance().ensureProject(projectModel);
        return projectModel;
    }

    @Keep
    public static ProjectModel createProjectBySizeCanvas(SizeSource sizeSource) {
        // Same steps as createProjectByCanvas, except the board size comes from the given
        // SizeSource through SizeParams instead of a fixed 2000 x 2000.
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();
        SizeParams sizeParams = new SizeParams(sizeSource);
        DrawBoard drawBoard = new DrawBoard(projectModel.getProjectId(), project.maxUsedItemId++, sizeParams);
        VisibleParams param = drawBoard.canvasBg.getVisibleParams();
        param.area.setSize(drawBoard.preW, drawBoard.preH);
        param.area.setPos(0, 0);
        drawBoard.canvasBg.pureColor = Color.WHITE;
        project.boards.add(drawBoard);
        projectModel.setProject(project);
        ProjectManager.getInstance().ensureProject(projectModel);
        return projectModel;
    }

    @Keep
    public static ProjectModel createProjectByMediaItem(List<MediaItem> mediaItems) {
        // Wraps each MediaItem in a MediaInfo, keeping list order, so all sizing and id allocation
        // happen in createProjectByMediaInfo.
        ArrayList<MediaInfo> mediaInfos = new ArrayList<>(mediaItems.size());
        for (MediaItem item : mediaItems) {
            mediaInfos.add(new MediaInfo(item));
        }
        return createProjectByMediaInfo(mediaInfos);
    }

    @Keep
    public static ProjectModel createProjectByCutInfo(List<MediaInfo> mediaInfos) {
        // Makes one 1280 x 1280 board per MediaInfo, each holding one image shrunk and centred.
        // The project is not passed to ProjectManager.ensureProject here.
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();
        for (MediaInfo info : mediaInfos) {
            int preW = 1280;
            int preH = 1280;
            DrawBoard drawBoard = new DrawBoard(projectModel.getProjectId(), project.maxUsedItemId++, preW, preH);
            VisibleParams param = drawBoard.canvasBg.getVisibleParams();
            param.area.setSize(drawBoard.preW, drawBoard.preH);
            param.area.setPos(0, 0);

            // The two id arguments are evaluated left to right from the same counter. For the
            // first entry the board gets 0, the material gets 1 and 2, and the next board starts
            // at 3.
            ImageMaterial imageMaterial = new ImageMaterial(project.maxUsedItemId++, project.maxUsedItemId++, info);
            VisibleParams imageParam = imageMaterial.getVisibleParams();

            RectF originRec = new RectF();
            // originRec is the rectangle AppHelper.fitCenterRect fits into the board for the
            // media's fixedCutA value.
            AppHelper.fitCenterRect(originRec, drawBoard.preW, drawBoard.preH, info.fixedCutA());
            // The image takes 85% of the rectangle computed by AppHelper.fitCenterRect and is then centred, e.g.
            // 1280 x 720 becomes 1088 x 612 placed at (96, 334) on a 1280 x 1280 board.
            imageParam.area.setSize(originRec.width() * 0.85f, originRec.height() * 0.85f);
            imageParam.area.setPos(drawBoard.preW / 2.0f - imageParam.area.w / 2.0f, drawBoard.preH / 2.0f - imageParam.area.h / 2.0f);


            drawBoard.materials.add(imageMaterial);
            project.boards.add(drawBoard);
        }
        projectModel.setProject(project);

        return projectModel;
    }

    public static ProjectModel createProjectByMediaInfo(List<MediaInfo> mediaInfos) {
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();
        // The device tier's size bounds both sides of every board, so the board shape follows the
        // media while staying within tier.size.
        DeviceTier tier = DeviceTier.getTier();
        // One Rect is reused across the loop; each call to fitCenterPixelRect fills it again
        // before width and height are read.
        Rect rect = new Rect();
        for (MediaInfo info : mediaInfos) {
            int maxSize = tier.size;
            // The board takes its pixel size from the rectangle AppHelper.fitCenterPixelRect fits
            // into a tier.size square for fixedCutA.
            AppHelper.fitCenterPixelRect(rect, maxSize, maxSize, info.fixedCutA());
            int preW = rect.width();
            int preH = rect.height();
            DrawBoard drawBoard = new DrawBoard(projectModel.getProjectId(), project.maxUsedItemId++, preW, preH);
            VisibleParams param = drawBoard.canvasBg.getVisibleParams();
            param.area.setSize(drawBoard.preW, drawBoard.preH);
            param.area.setPos(0, 0);

            ImageMaterial imageMaterial = new ImageMaterial(project.maxUsedItemId++, project.maxUsedItemId++, info);
            VisibleParams imageParam = imageMaterial.getVisibleParams();
            // Here the image fills the entire board, unlike the 85% inset used in
            // createProjectByCutInfo.
            imageParam.area.setPos(0, 0);
            imageParam.area.setSize(drawBoard.preW, drawBoard.preH);

            drawBoard.materials.add(imageMaterial);
            project.boards.add(drawBoard);
        }
        projectModel.setProject(project);
        ProjectManager.getInstance().ensureProject(projectModel);
        return projectModel;
    }

    @Keep
    public static ProjectModel createProjectByTemplate(DrawBoard templateBoard, boolean isFile) {
        // Adopts the template board as the project's only board and rewrites each media path to a
        // local file location. isFile picks which resType values get rewritten.
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();

        {
            project.boards.add(templateBoard);
            // Cover images are pointed at the new project's data directory, derived from the
            // freshly generated projectId.
            templateBoard.coverDir = getDataPath(projectModel.projectId);
            // The counter restarts at 1 and is raised below to one past the highest material id.
            // Board ids are not included in that maximum.
            project.maxUsedItemId = 1;
            if (isFile) {
                {
                    CanvasBg canvasBg = templateBoard.canvasBg;
                    if (canvasBg != null) {
                        MediaInfo mediaInfo = canvasBg.getMediaInfo();
                        if (mediaInfo != null) {
                            BaseImageSource imageSource = null;
                            // resType 2 and 1 are resolved through SourceProxy with "res" and
                            // "texture". resType 5 and every other value are rebuilt directly from
                            // the local "unsplash" or "res" image directory plus the fileId.
                            if (mediaInfo.resType == 2) {
                                imageSource = new SourceProxy("res", mediaInfo.fileId);
                            } else if (mediaInfo.resType == 1) {
                                imageSource = new SourceProxy("texture", mediaInfo.fileId);
                            } else if (mediaInfo.resType == 5) {
                                canvasBg.setMediaInfo(new MediaInfo(BaseImageSource.getLocalImageDir("unsplash") + mediaInfo.fileId, 0, mediaInfo.resType, mediaInfo.fileId));
                            } else {
                                canvasBg.setMediaInfo(new MediaInfo(BaseImageSource.getLocalImageDir("res") + mediaInfo.fileId, 0, mediaInfo.resType, mediaInfo.fileId));
                            }
                            // Only the SourceProxy branches reach this, since the other branches
                            // call setMediaInfo themselves and leave imageSource null.
                            if (imageSource != null) {
                                canvasBg.setMediaInfo(new MediaInfo(imageSource.getLocalPath(), 0, mediaInfo.resType, mediaInfo.fileId));
                            }
                        }
                    }

                }
                for (MaterialBase baseItem : templateBoard.materials) {
                    BaseImageSource imageSource = null;
                    MediaInfo mediaInfo = null;
                    if (baseItem instanceof ImageMaterial) {
                        ImageMaterial material = (ImageMaterial) baseItem;
                        mediaInfo = material.getMediaInfo();
                        // For image materials, resType 0, 4 and 5 get a path set in place and skip
                        // the rest of the loop: the "image" directory, the existing cutoutPath, or
                        // the "unsplash" directory. Every other resType is resolved through
                        // SourceProxy("image").
                        if (mediaInfo.resType == 0 || mediaInfo.resType == 4 || mediaInfo.resType == 5) {
                            if (mediaInfo.resType == 0) {
                                material.setMediaInfo(new MediaInfo(BaseImageSource.getLocalImageDir("image") + mediaInfo.fileId, 0, mediaInfo.resType, mediaInfo.fileId));
                            } else if (mediaInfo.resType == 4) {
                                material.setMediaInfo(new MediaInfo(mediaInfo.cutoutPath, 0, mediaInfo.resType, mediaInfo.fileId));
                            } else {
                                material.setMediaInfo(new MediaInfo(BaseImageSource.getLocalImageDir("unsplash") + mediaInfo.fileId, 0, mediaInfo.resType, mediaInfo.fileId));
                            }
                            continue;
                        } else {
                            imageSource = new SourceProxy("image", mediaInfo.fileId);
                        }
                    }
                    // Items that are not ImageMaterial never get an imageSource, so they keep
                    // their media info unchanged.
                    if (imageSource == null) {
                        continue;
                    }
                    MediaInfo info = new MediaInfo(imageSource.getLocalPath(), 0, mediaInfo.resType, mediaInfo.fileId);
                    // The resolved path is applied only when the item implements BasedOnMediaFile.
                    if (baseItem instanceof BasedOnMediaFile) {
                        ((BasedOnMediaFile) baseItem).setMediaInfo(info);
                    }
                }
            } else {
                {
                    CanvasBg canvasBg = templateBoard.canvasBg;
                    if (canvasBg != null) {
                        MediaInfo mediaInfo = canvasBg.getMediaInfo();
                        if (mediaInfo != null) {
                            BaseImageSource imageSource = null;
                            // Without isFile, only resType 2 and 1 backgrounds are re-pointed
                            // through SourceProxy; any other background media info is left exactly
                            // as in the template.
                            if (mediaInfo.resType == 2) {
                                imageSource = new SourceProxy("res", mediaInfo.fileId);
                            } else if (mediaInfo.resType == 1) {
                                imageSource = new SourceProxy("texture", mediaInfo.fileId);
                            }

                            if (imageSource != null) {
                                canvasBg.setMediaInfo(new MediaInfo(imageSource.getLocalPath(), 0, mediaInfo.resType, mediaInfo.fileId));
                            }
                        }
                    }

                } for (MaterialBase baseItem : templateBoard.materials) {
                    BaseImageSource imageSource = null;
                    MediaInfo mediaInfo = null;
                    if (baseItem instanceof ImageMaterial) {
                        ImageMaterial material = (ImageMaterial) baseItem;
                        mediaInfo = material.getMediaInfo();
                        // Without isFile, every image material is resolved through
                        // SourceProxy("image") whatever its resType.
                        imageSource = new SourceProxy("image", mediaInfo.fileId);
                    }
                    if (imageSource == null) {
                        continue;
                    }
                    MediaInfo info = new MediaInfo(imageSource.getLocalPath(), 0, mediaInfo.resType, mediaInfo.fileId);
                    if (baseItem instanceof BasedOnMediaFile) {
                        ((BasedOnMediaFile) baseItem).setMediaInfo(info);
                    }
                }
            }

            for (MaterialBase baseItem : templateBoard.materials) {
                // Example: material ids 1, 4 and 2 leave maxUsedItemId at 5, so newly added items
                // cannot reuse an id from the template.
                project.maxUsedItemId = Math.max(project.maxUsedItemId, baseItem.id + 1);
            }
        }

        projectModel.setProject(project);
        ProjectManager.getInstance().ensureProject(projectModel);
        return projectModel;
    }

    @Keep
    public static ProjectModel createProjectForDemo(List<MediaItem> mediaItems) {
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();
        for (MediaItem item : mediaItems) {
            MediaInfo info = new MediaInfo(item);
            // Board size is the media's fixed size, and the image is then fitted inside it by the
            // rectangle from AppHelper.fitCenter.
            DrawBoard drawBoard = new DrawBoard(projectModel.getProjectId(), project.maxUsedItemId++, info.fixedW(), info.fixedH());
            VisibleParams param = drawBoard.canvasBg.getVisibleParams();
            param.area.setSize(drawBoard.preW, drawBoard.preH);
            param.area.setPos(0, 0);

            ImageMaterial imageMaterial = new ImageMaterial(project.maxUsedItemId++, project.maxUsedItemId++, info);
            VisibleParams imageParam = imageMaterial.getVisibleParams();
            // CropRect's fractional position and size are stored as the integer values its xInt,
            // yInt, wInt and hInt return.
            CropRect resCrop = AppHelper.fitCenter(drawBoard.preW, drawBoard.preH, (float) info.fixedA());
            imageParam.area.setPos(resCrop.xInt(), resCrop.yInt());
            imageParam.area.setSize(resCrop.wInt(), resCrop.hInt());

            drawBoard.materials.add(imageMaterial);
            project.boards.add(drawBoard);
        }
        projectModel.setProject(project);
        ProjectManager.getInstance().ensureProject(projectModel);
        return projectModel;
    }

    @Keep
    public static ProjectModel createProjectByNone() {
        // Returns a model with an empty Project and a board count of 0. It is not registered with
        // ProjectManager.
        ProjectModel projectModel = new ProjectModel();
        Project project = new Project();

        projectModel.setProject(project);
        return projectModel;
    }

    public static String getDataPath(long projectId) {
        // Example: project id 42 gives the project directory followed by "42/". The trailing slash
        // lets the file names be appended directly.
        return StoragePaths.getInstance().getProjectDir() + projectId + "/";
    }

    @Keep
    public static String getModelJsonPath(long projectId) {
        // Static form of the instance getModelJsonPath, for callers that have only an id.
        return getDataPath(projectId) + MODEL_JSON_NAME;
    }

    public void clearProject() {
        // Only drops the in-memory project; drawBoardCount, editTime and the files on disk are
        // kept.
        project = null;
    }

    public void deleteData() {
        // Removes the whole per-project directory, which holds both JSON files and the thumbnail.
        FileUtils.deleteFile(getDataPath(projectId));
    }

    public int getDrawBoardCount() {
        return drawBoardCount;
    }

    public long getEditTime() {
        return editTime;
    }

    @Keep
    public String getJsonPath() {
        return getDataPath(projectId) + JSON_NAME;
    }

    @Keep
    private Project project;

    public Project getProject() {
        return project;
    }

    public long getProjectId() {
        return projectId;
    }

    public String getThumbName() {
        return thumbName;
    }

    @Keep
    public String getThumbPath() {
        // The thumbnail name can be changed with setThumbName, so the path is built again on every
        // call.
        return getDataPath(projectId) + thumbName;
    }

    @Keep
    public String getModelJsonPath() {
        return getDataPath(projectId) + MODEL_JSON_NAME;
    }

    public void saveInfo(Project project) {
        // A null project returns early, so neither file is written and editTime stays as it was.
        if (project == null) {
            return;
        }
        // The board count and edit time are updated before writing so the model JSON written
        // second holds the new values.
        setProjectValue(project);
        editTime = System.currentTimeMillis();
        try {
            // The project file is written before the model file. If the first write throws, the
            // second is skipped and the exception is swallowed.
            AppHelper.writeJson(getJsonPath(), project);
            AppHelper.writeJson(getModelJsonPath(), this);
        } catch (Exception ignored) {}
    }

    public void saveJustProjectInfo(Project project) {
        if (project == null) {
            return;
        }
        try {
            // Writes only the project file. drawBoardCount and editTime are left untouched.
            AppHelper.writeJson(getJsonPath(), project);
        } catch (Exception ignored) {}
    }

    /**
     * Unlike saveInfo, this does not catch exceptions, so errors from AppHelper.writeJson reach the caller.
     */
    public void saveModelJson() {
        editTime = System.currentTimeMillis();
        AppHelper.writeJson(getModelJsonPath(), this);
    }

    public void setDrawBoardCount(int drawBoardCount) {
        this.drawBoardCount = drawBoardCount;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    public void setProject(Project project) {
        this.project = project;
        // Keeps drawBoardCount in step with the new project; passing null leaves the old count.
        setProjectValue(project);
    }

    public void setProjectId(long projectId) {
        this.projectId = projectId;
    }

    public void setProjectValue(Project project) {
        if (project != null) {
            drawBoardCount = project.boards.size();
        }
    }

    public void setThumbName(String thumbName) {
        this.thumbName = thumbName;
    }

    @Override
    public ProjectModel clone() throws CloneNotSupportedException {
        // super.clone copies every field, including the project reference. The next step replaces
        // it with the result of Project.clone, so the clone gets its own Project object instead of
        // the original's reference.
        ProjectModel result = (ProjectModel) super.clone();
        if (this.project != null) {
            result.project = this.project.clone();
        }
        return result;
    }
}
