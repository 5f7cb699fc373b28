package DortaVio;

class SessionBase extends ByteSink {
}
