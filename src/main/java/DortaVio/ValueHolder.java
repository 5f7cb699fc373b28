package DortaVio;

public class ValueHolder extends HolderBase {

}
