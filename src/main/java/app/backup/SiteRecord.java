package app.backup;

public interface SiteRecord {
}
