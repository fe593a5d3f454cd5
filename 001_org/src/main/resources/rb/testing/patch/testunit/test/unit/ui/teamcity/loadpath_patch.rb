# Required (RUBYOPT) after bundler/setup in Test::Unit runs: the folders of RUBYLIB, the test runner's
# patches among them, go back before the folders of the bundle's gems that Bundler put first.
rubylib = ENV["RUBYLIB"].to_s.split(File::PATH_SEPARATOR).map { |dir| File.expand_path(dir) }
$LOAD_PATH.replace(rubylib + ($LOAD_PATH - rubylib))
