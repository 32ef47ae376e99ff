/*
 * Lazily created singleton for Comment rows that adds nothing to the generic create, update,
 * delete and lookup calls; its dao must be set through setContext before use.
 */
package com.prinenor.indeemo.manager;

import com.prinenor.indeemo.models.Comment;

public class CommentManager extends GenericManager<Comment, Long> {

    private static volatile CommentManager instance;

    private CommentManager() {
        super(Comment.class, Long.class);
    }

    public static CommentManager instance() {
        if (instance == null) {
            synchronized (CommentManager.class) {
                if (instance == null) {
                    instance = new CommentManager();
                }
            }
        }
        return instance;
    }

}
