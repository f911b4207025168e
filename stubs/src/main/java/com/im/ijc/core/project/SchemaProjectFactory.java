/*
 * Stand-in for the host application's project type (not served by any registry): a project is a
 * folder that holds .schema files; its logical view lists the schema files' nodes.
 */
package com.im.ijc.core.project;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ServiceProvider;

@ServiceProvider(service = ProjectFactory.class)
public final class SchemaProjectFactory implements ProjectFactory {

    @Override
    public boolean isProject(FileObject folder) {
        return Arrays.stream(folder.getChildren()).anyMatch(file -> "schema".equals(file.getExt()));
    }

    @Override
    public Project loadProject(FileObject folder, ProjectState state) throws IOException {
        return isProject(folder) ? new SchemaProject(folder) : null;
    }

    @Override
    public void saveProject(Project project) throws IOException {
    }

    private static final class SchemaProject implements Project, LogicalViewProvider {

        private final FileObject folder;

        SchemaProject(FileObject folder) {
            this.folder = folder;
        }

        @Override
        public FileObject getProjectDirectory() {
            return folder;
        }

        @Override
        public Lookup getLookup() {
            return Lookups.singleton(this);
        }

        /** The schema files' nodes, by file name. */
        @Override
        public Node createLogicalView() {
            Children.Array children = new Children.Array();
            FileObject[] files = folder.getChildren();
            Arrays.sort(files, Comparator.comparing(FileObject::getNameExt));
            for (FileObject file : files) {
                if ("schema".equals(file.getExt())) {
                    try {
                        children.add(new Node[]{DataObject.find(file).getNodeDelegate().cloneNode()});
                    } catch (IOException ex) {
                        throw new IllegalStateException(ex);
                    }
                }
            }
            AbstractNode root = new AbstractNode(children, Lookups.singleton(this));
            root.setDisplayName(folder.getName());
            return root;
        }

        @Override
        public Node findPath(Node root, Object target) {
            return null;
        }
    }
}
