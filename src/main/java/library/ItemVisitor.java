package library;

/**
 * Handles a library item by its kind; see {@link LibraryItem#accept(ItemVisitor)}.
 */
public interface ItemVisitor {
    void visitVideo(ItemBuilder video);

    void visitImage(ItemBuilderFactory image);
}
