package app.backup;

public abstract class ServiceBase {
}
