package DortaVio;

public interface QueryContext extends ContextBase {
}
