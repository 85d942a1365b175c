/*
 * Asks the bound language service to uninstall the given languages for the host's package and
 * locale. The result comes back through an UninstallCallback tied to the task completer. If the
 * binder call fails, the completer is failed with a RuntimeException that wraps the
 * RemoteException.
 */
package unnamed;

import android.os.RemoteException;

import java.util.List;

/** Schedules an uninstall. */
public final class LanguageUninstallTask extends BaseTask {
   public final AppInfoHolder host;
   public final TaskCompleter tasks;
   public final List languages;

   public LanguageUninstallTask(
      AppInfoHolder host, TaskCompleter appManager, List languages, TaskCompleter
         tasks
   ) {
      // The appManager completer goes to BaseTask, while tasks is the one this class completes and
      // hands to the callback.
      super(appManager);
      this.host = host;
      this.languages = languages;
      this.tasks = tasks;
   }

   @Override
   public final void execute() {
      try {
         LanguageService service =
            (LanguageService) host.connection.get();
         service.uninstall(
            AppInfoHolder.getAppPackage(host),
            AppInfoHolder.toPackageList(languages),
            AppInfoHolder.getLocale(), new UninstallCallback(host, tasks)
         );
      } catch (RemoteException e) {
         // The failure is logged before it reaches the completer, so it is recorded even if no one
         // observes the task.
         AppInfoHolder.logger().error(e, "deferredLanguageUninstall(%s)", languages);
         tasks.setException(new RuntimeException(e));
      }
   }
}
