/*
 * Exposes one permission name as a compile-time string constant.
 */
package quiz.app.com.myapplication;

public final class Manifest {


    public static final class permission {
        public static final String C2D_MESSAGE = "gameshow.realmoney.quiz.game.app.permission.C2D_MESSAGE";
    }
}
