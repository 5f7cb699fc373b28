package DortaVio;

class DefaultAdapter extends BaseAdapter {
    DefaultAdapter() {
    }
}
