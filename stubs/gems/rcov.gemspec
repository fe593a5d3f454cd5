# Stand-in for the rcov gem that the plug-in ships for JRuby: bin/rcov writes coverage data of a program.
Gem::Specification.new do |s|
  s.name = 'rcov'
  s.version = '1.0.0'
  s.platform = 'java'
  s.summary = 'Stand-in for rcov: coverage data of a Ruby program'
  s.authors = ['Ruby plug-in']
  s.files = ['bin/rcov']
  s.executables = ['rcov']
end
