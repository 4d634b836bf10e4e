package com.dormelin.photoapp.wizard;

/**
 * Process-wide holder of the current project's code and id. Both fields are public, so they can
 * change without the setters.
 */
public class ProjectDataModel {
    public static final String TAG = ProjectDataModel.class.getSimpleName();
    private static ProjectDataModel instance = null;
    public String projectCode = "";
    public String idProject="";

    /**
     * ProjectDataModel Constructor
     */
    private ProjectDataModel() {
    }

    /**
     * Get ProjectDataModel Instance
     *
     * @return singleton instance
     */
    public static synchronized ProjectDataModel getInstance() {
        if (instance == null) {
            instance = new ProjectDataModel();
        }

        return instance;
    }

    /**
     * Destroy the singleton instance, should be called when the ProjectDataModel is not needed anymore
     */
    public synchronized void destroyInstance() {
        // Only the static reference is cleared; the next getInstance returns a model with empty
        // strings.
        instance = null;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getIdProject() {
        return idProject;
    }

    public void setIdProject(String idProject) {
        this.idProject = idProject;
    }
}
